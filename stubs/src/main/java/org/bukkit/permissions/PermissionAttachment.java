// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.Map;

/** Permissions set on a player by a plugin, until it removes the attachment. */
public class PermissionAttachment {
    private final Map<String, Boolean> permissions = new HashMap<>();

    public void setPermission(String name, boolean value) {
        permissions.put(name, value);
    }

    public Map<String, Boolean> getPermissions() {
        return permissions;
    }
}
