// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.event;

/** Something that happened on the server; a handler may cancel it to stop what it stands for. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
