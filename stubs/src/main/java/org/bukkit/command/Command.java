// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.command;

/** A command, with its name and the permission node it needs, if any. */
public abstract class Command {
    private final String name;
    private String permission;

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
