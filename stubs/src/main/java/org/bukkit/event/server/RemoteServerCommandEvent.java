// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;

/** The remote console sent a command; handlers of ServerCommandEvent do not get it. */
public class RemoteServerCommandEvent extends ServerCommandEvent {
    public RemoteServerCommandEvent(CommandSender sender, String command) {
        super(sender, command);
    }
}
