// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.event;

/** A class whose @EventHandler methods receive events. */
public interface Listener {
}
