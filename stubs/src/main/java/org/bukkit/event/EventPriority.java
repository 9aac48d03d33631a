// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.event;

/** The order handlers are called in, first to last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
