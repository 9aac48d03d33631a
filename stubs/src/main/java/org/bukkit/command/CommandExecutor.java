// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
