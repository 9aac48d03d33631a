/*
 * On each player quit, passes the player's UUID to the VoteManager so it can cancel a vote tied to
 * that player.
 */
package bridavo.voxPopuli.listeners;

import bridavo.voxPopuli.VoteManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class QuitListener implements Listener {
	private final VoteManager manager;

	public QuitListener(VoteManager manager) {
		this.manager = manager;
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		manager.cancelVoteOnQuit(event.getPlayer().getUniqueId());
	}
}
