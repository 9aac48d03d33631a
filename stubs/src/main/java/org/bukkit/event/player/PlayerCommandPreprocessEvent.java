// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player typed a command; the message keeps its leading slash. Cancelling stops it from running. */
public class PlayerCommandPreprocessEvent extends PlayerEvent {
    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
