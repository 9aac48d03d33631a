// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.command;

/** The server console. */
public interface ConsoleCommandSender extends CommandSender {
}
