/*
 * Greets each joining player with a red bold notice that command voting is active, followed by a
 * gray note. Nothing is stored or shared.
 */
package bridavo.voxPopuli.listeners;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ConnectionListener implements Listener {
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player p = event.getPlayer();
		// Bold "SYSTEM INFO: " in red, followed by yellow text
		p.sendMessage(Component.text("SYSTEM INFO: ", NamedTextColor.RED)
				.decoration(TextDecoration.BOLD, true)
				.append(Component.text("The command execution vote system is ACTIVE.", NamedTextColor.YELLOW)));
		// This second line is a separate, unbolded message.
		p.sendMessage(Component.text("Note: If you no longer see this message upon future logins, it means the system has been disabled or removed.", NamedTextColor.GRAY));
	}
}
