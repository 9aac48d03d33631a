/*
 * Turns every typed command into a vote instead of running it, unless its label is on a fixed
 * allow-list. Player, console and remote-console commands take the same path: return early while
 * the VoteManager reports a vote executing, check the label with shouldIgnore, then cancel the
 * event and hand the raw command line and its sender to startVote. Only VoteManager state is
 * shared across the three handlers.
 */
package bridavo.voxPopuli.listeners;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import bridavo.voxPopuli.VoteManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.RemoteServerCommandEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class CommandListener implements Listener {
    private final VoteManager manager;

    /**
     * Labels that run directly without a vote, matched in lowercase. voteaccept and votedeny must
     * stay here, or casting a vote would itself start a new vote.
     */
    private static final Set<String> IGNORED_COMMANDS = new HashSet<>(Arrays.asList(
            "voteaccept", "votedeny",
            "stop", "restart", "reload", "save-all", "save-on", "save-off", "help", "?", "ping", "list", "rules", "motd", // Server
            "login", "l", "register", "reg", "logout", "changepassword", "email", "captcha", // Auth
            "spawn", "hub", "lobby", "server", "rtp", "wild", "tpa", "tpaccept", "tpdeny", "tpahere", "tpacancel", // Teleportation
            "home", "sethome", "delhome", "homes", "warp", "warps", "back", // Travel
            "msg", "tell", "whisper", "w", "r", "reply", "ignore", "mail", "helpop", "afk", // Communication
            "party", "p", "f", "faction", "factions", "t", "town", "nation", "claim", "abandonclaim", // Social/Towns
            "trust", "untrust", "accesstrust", "containertrust", "permissiontrust", "trustlist", "claimslist", "lands",
            "bal", "balance", "money", "pay", "shop", "ah", "auction", "trade", "sell", "sellall", // Economy
            "grave", "graves", "angelchest", "ac", "mcmmo", "mcstats", "mctop", "skills", "stat", "stats", // Gameplay utils
            "sit", "lay", "crawl", "spin", "skin", "skins", // Fun/Misc
            "voicechat", "vchat", "discord", "recipe", // Info/Plugin
            "suicide", "trash", "dispose"
    ));

    public CommandListener(VoteManager manager) {
        this.manager = manager;
    }

    /**
     * HIGHEST priority with ignoreCancelled false means this runs after lower-priority listeners
     * and even on events they already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // While a vote is executing, commands pass through unchanged instead of being turned into
        // another vote.
        if (manager.isExecutingVote()) return;

        // Player messages carry the leading slash; console commands do not.
        String commandLine = event.getMessage().substring(1); // Remove slash
        if (shouldIgnore(commandLine)) return;

        event.setCancelled(true);
        manager.startVote(commandLine, event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onConsoleCommand(ServerCommandEvent event) {
        if (manager.isExecutingVote()) return;

        String commandLine = event.getCommand();
        if (shouldIgnore(commandLine)) return;

        event.setCancelled(true);
        manager.startVote(commandLine, event.getSender());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onRemoteConsoleCommand(RemoteServerCommandEvent event) {
        if (manager.isExecutingVote()) return;

        String commandLine = event.getCommand();
        if (shouldIgnore(commandLine)) return;

        event.setCancelled(true);
        manager.startVote(commandLine, event.getSender());
    }

    /**
     * Compares only the first space-separated word, lowercased, after any namespace prefix. For
     * example, "/Minecraft:STOP now" becomes "minecraft:stop", then "stop", which is ignored. An
     * empty line yields "", which is not ignored.
     */
    private boolean shouldIgnore(String commandLine) {
        if (commandLine.startsWith("/")) {
            commandLine = commandLine.substring(1);
        }
        String commandLabel = commandLine.split(" ")[0].toLowerCase();
        // Support namespace:command
        if (commandLabel.contains(":")) {
            // Keeps only the text after the first colon, so "a:b:c" gives "b" and "foo:" gives "".
            commandLabel = commandLabel.split(":", -1)[1];
        }

        return IGNORED_COMMANDS.contains(commandLabel);
    }
}
