// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.command;

/** A command, with the permission node it needs, if any. */
public abstract class Command {
    private String permission;

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
