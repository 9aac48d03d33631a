// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit;

public enum Sound {
    ENTITY_WITHER_SPAWN
}
