package bridavo.voxPopuli;

import java.time.Duration;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

/**
 * Manages the vote handled by this plugin.
 * Only one vote at a time allowed for now.
 */
public class VoteManager {
    private final VoxPopuli plugin;
    private VoteSession current;
    private boolean executingVote = false;

    /**
     * Whether to consider players with identical IPs as a single player.
     * This can prevent abuse in certain scenarios, but may also lead to false
     * positives for legitimate players sharing the same IP (e.g. family members).
     * Currently a hardcoded value.
     */
    private final boolean ipCheckEnabled = true; 

    public VoteManager(VoxPopuli plugin) {
        this.plugin = plugin;
    }

    /**
     * @return true if a vote is currently being executed (i.e. the command is being run after approval).
     */
    public boolean isExecutingVote() {
        return executingVote;
    }

    /**
     * Starts a new vote.
     * @param command The command to be executed if the vote is successful.
     * @param sender The command sender who initiated the vote.
     */
    public void startVote(String command, CommandSender sender) {
        // Stop if a vote is already in progress
        if (current != null) {
            sender.sendMessage(Component.text("A vote is already in progress. Please wait for it to conclude before starting a new one.", NamedTextColor.RED));
            return;
        }

        // Stop if less than 2 players are online
        final Collection<? extends Player> online = Bukkit.getOnlinePlayers();
        if (online.size() < 2) {
            // Send an error message to the sender
            sender.sendMessage(Component.text("This command requires a player vote to be executed, but the minimum number of connected players (2) has not been reached.", NamedTextColor.RED));
            return;
        }

        // Stop if all players have the same IP address
        if (sameIP()) {
            sender.sendMessage(Component.text("This command requires a player vote to be executed, with a minimum of 2 players. Additionally, at least one player must have a unique IP address; this requirement is currently not met.", NamedTextColor.RED));
            return;
        }

        // Add all online players to the list of voters
        Set<UUID> players = new HashSet<>();
        for (Player p : online) players.add(p.getUniqueId());
        
        current = new VoteSession(command, sender, players);

        String senderName = (sender instanceof Player) ? sender.getName() : "The Server Console";

         for (Player p : online) {

            // If vote is started by a Player, accept it automatically for them
            if (sender instanceof Player && p.getUniqueId().equals(((Player) sender).getUniqueId())) {
                current.accepted.add(p.getUniqueId());
                p.sendMessage(Component.text("The execution of this command requires a unanimous vote from all currently connected players. They have just been notified of your request and will now decide whether to approve it.", 
                                             NamedTextColor.YELLOW));
                continue; // Skip notification for the sender
            }

            p.showTitle(Title.title(
                    Component.text("A new vote Started!", NamedTextColor.GOLD),
                    Component.text("Check your chat for details.", NamedTextColor.YELLOW),
                    Title.Times.times(Duration.ofMillis(500), Duration.ofMillis(3000), Duration.ofMillis(500))
            ));

            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 0.5f);
            p.sendMessage(Component.text("--------------------------------------------------", NamedTextColor.GRAY));
            p.sendMessage(Component.text(senderName + " wishes to execute this command:", NamedTextColor.YELLOW));
            p.sendMessage(Component.text("/" + command, NamedTextColor.WHITE));
            p.sendMessage(Component.text("Do you grant permission?", NamedTextColor.YELLOW));
            p.sendMessage(Component.text("[ACCEPT]").color(NamedTextColor.GREEN)
                    .clickEvent(ClickEvent.runCommand("/voteaccept"))
                    .append(Component.text("   "))
                    .append(Component.text("[DENY]").color(NamedTextColor.RED)
                    .clickEvent(ClickEvent.runCommand("/votedeny"))));
            p.sendMessage(Component.text("--------------------------------------------------", NamedTextColor.GRAY));
        }

        // When a player starts a vote, it automatically accepts it.
        // Therefore, if only one player is online, the vote is automatically approved.
        if (current.accepted.size() == current.voters.size()) {
            finish(true, "approved");
            return;
        }

        /*
         * With the lengthy delays possible between replies, finishing the vote can be tricky.
         * 
         *  So:
         *  A single denial does not end the vote right away (except when only one other
         *  player can vote); the vote ends when everyone denied, or at expiry.
         * 
         *  When everyone accepted, then the command is executed.
         * 
         * After two minutes, if some players have not voted, the vote automatically expires without
         * executing the command.
         * */
        final VoteSession capturedSession = current;
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Make sure the vote is still the same session and hasn't been replaced or finished
            if (current != null && current == capturedSession) {
                if (!current.denied.isEmpty()) {
                    // Voting has effectively ended because it encountered an opposition
                    finish(false, "denied");
                }
                else {
                    // Vote expired without unanimity
                    finish(false, "expired");
                }
            }
        }, 20L * 120);
    }

    //ACCEPT THE VOTE
    /**
     * Accepts the current vote for the given player, if they are online.
     * 
     * Players who weren't online when the vote started cannot vote.
     * Players can only accept the vote once.
     * Players who denied the vote can change their vote afterwards.
     * 
     * @param p The player who accepts the vote
     */
    public void accept(Player p) {
        if (current == null) { 
            p.sendMessage(Component.text("There is no active vote.", NamedTextColor.RED));
            return;
        }

        if (!current.voters.contains(p.getUniqueId())) { 
            p.sendMessage(Component.text("You cannot vote because you weren't online when this vote started.", NamedTextColor.RED));
            return;
        }

        // Check if the sender is the initiator
        if (current.sender instanceof Player && ((Player) current.sender).getUniqueId().equals(p.getUniqueId())) {
            return;
        }

        // Allow players to change their vote (remove from the other set if present)
        current.denied.remove(p.getUniqueId());
        current.accepted.add(p.getUniqueId());

        // Calculate remaining time
        long elapsedMillis = System.currentTimeMillis() - current.startTime;
        long remainingMillis = (60 * 2 * 1000L) - elapsedMillis; // 2 minutes in millis
        long remainingSeconds = remainingMillis / 1000;

        if (remainingSeconds < 0) remainingSeconds = 0;

        // Send the vote confirmation message
        p.sendMessage(Component.text("You voted YES. (You have " + remainingSeconds + " seconds left before the vote expires).", NamedTextColor.GREEN));

        // Checks if the vote ends now.
        checkVoteProgress();
    }

    // DENY THE VOTE
    /**
     * Denies the current vote for the given player, if they are online.
     * 
     * Voters must be online at the start of the vote to have their vote counted.
     * Players who accepted the vote can change their vote afterwards.
     * Players may deny the vote before the full list of voters has reacted.
     * 
     * @param p The player who denies the vote
     */
    public void deny(Player p) {
        if (current == null) { 
            p.sendMessage(Component.text("There is no active vote.", NamedTextColor.RED));
            return;
        }

        if (!current.voters.contains(p.getUniqueId())) { 
            p.sendMessage(Component.text("You cannot vote because you weren't online when this vote started.", NamedTextColor.RED));
            return;
        }

        // Check if the sender is the initiator
        if (current.sender instanceof Player && ((Player) current.sender).getUniqueId().equals(p.getUniqueId())) {
            p.sendMessage(Component.text("You cannot deny your own request.", NamedTextColor.RED));
            return;
        }

        // Remove from accepted if present (allows changing vote)
        current.accepted.remove(p.getUniqueId());
        current.denied.add(p.getUniqueId());

        // Calculate remaining time
        long elapsedMillis = System.currentTimeMillis() - current.startTime;
        long remainingMillis = (60 * 2 * 1000L) - elapsedMillis; // 2 minutes in millis
        long remainingSeconds = remainingMillis / 1000;

        if (remainingSeconds < 0) remainingSeconds = 0;

        // Send the vote confirmation message
        p.sendMessage(Component.text("You voted NO. (You have " + remainingSeconds + " seconds left before the vote expires).", NamedTextColor.RED));

        // Checks if the vote ends now.
        checkVoteProgress();
    }

    // FINISH THE VOTE
    private void finish(boolean success, String reason) {
        if (current == null) return;
        if (success) {

            // Dispatch the command depending on whether the sender is a Player or another kind of CommandSender
            CommandSender requester = current.sender;
            String commandLine = current.command; // without leading '/'
            boolean executed = false;
            Exception thrown = null;
            try {
                executingVote = true;
                if (requester instanceof ConsoleCommandSender) {
                    executed = Bukkit.dispatchCommand(Bukkit.getConsoleSender(), commandLine);
                } else if (requester instanceof Player player) {
                    // Dispatch as player without permanently granting OP status.
                    // We temporarily grant the player the command's declared permission
                    // (if any) using a PermissionAttachment, or temporarily OP the player
                    // if the command has no permission node.
                    executed = dispatchAsPlayer(player, commandLine);
                } else {
                    // Other kinds of command senders: dispatch normally
                    executed = Bukkit.dispatchCommand(requester, commandLine);
                }
            } catch (Exception e) {
                thrown = e;
            } finally {
                executingVote = false;
            }

            if (thrown != null) {
                plugin.getLogger().severe("Error while executing command '/" + commandLine + "': " + thrown);
                requester.sendMessage(Component.text("The vote was accepted, but an error occurred while executing the command. Check the server console for details.", NamedTextColor.RED));
                Bukkit.broadcast(Component.text("The command request was ACCEPTED, but execution FAILED (error - see console).", NamedTextColor.RED));
            } else if (!executed) {
                plugin.getLogger().warning("Command '/" + commandLine + "' was approved by vote but no handler was found for it (unknown command).");
                requester.sendMessage(Component.text("The vote was accepted, but \"/" + commandLine + "\" was not recognized as a valid command.", NamedTextColor.RED));
                Bukkit.broadcast(Component.text("The command request was ACCEPTED, but execution FAILED (unknown command).", NamedTextColor.RED));
            } else {
                Bukkit.broadcast(Component.text("The command request was ACCEPTED.", NamedTextColor.GREEN));
            }
        } else {
            if (reason.equals("expired")) {
                Bukkit.broadcast(Component.text("The command request EXPIRED without unanimous approval.", NamedTextColor.RED));
            }
            else if (reason.equals("player_quit")) {
                Bukkit.broadcast(Component.text("The vote was CANCELLED because a voting player left the server.", NamedTextColor.RED));
            }
            else {
                Bukkit.broadcast(Component.text("The command request was DENIED.", NamedTextColor.RED));
            }
        }
        current = null;
    }

    /**
     * Dispatch a command as a player without permanently changing their OP state.
     * This temporarily grants the command's permission (if any) or temporarily
     * sets the player OP for commands without a permission node. All temporary
     * changes are removed after dispatching.
     * @param player The player to dispatch the command as.
     * @param commandLine The full command line without the leading '/'.
     * @return true if the command was handled, false otherwise.
     */
    private boolean dispatchAsPlayer(Player player, String commandLine) {
        String label = commandLine.split(" ", 2)[0];
        PluginCommand pc = Bukkit.getPluginCommand(label);
        String permission = pc != null ? pc.getPermission() : null;
        if (permission != null) {
            // If already has permission, just dispatch.
            if (player.hasPermission(permission)) {
                return Bukkit.dispatchCommand(player, commandLine);
            }
            // Temporarily grant permission via a permission attachment.
            PermissionAttachment att = player.addAttachment(plugin);
            att.setPermission(permission, true);
            try {
                return Bukkit.dispatchCommand(player, commandLine);
            } finally {
                player.removeAttachment(att);
            }
        } else {
            // No explicit permission: commands lacking a permission node are commonly OP-only.
            boolean wasOp = player.isOp();
            if (!wasOp) {
                player.setOp(true);
            }
            try {
                return Bukkit.dispatchCommand(player, commandLine);
            } finally {
                if (!wasOp) {
                    player.setOp(false);
                }
            }
        }
    }

    /**
     * Checks if all online players have the same IP address.
     * This can help prevent a player from creating multiple accounts
     * to vote on their own commands.
     * If ipCheckEnabled is false, this always returns false.
     * @return true if all online players share the same IP, false otherwise.
     */
    private boolean sameIP() {
        if (!ipCheckEnabled) return false;

        Set<String> uniqueIps = new HashSet<>();
        int checkedPlayers = 0;
        
        for (Player p : Bukkit.getOnlinePlayers()) {

            // Ignore players with no IP address (should not happen normally)
            if (p.getAddress() == null) continue;

            String ip = p.getAddress().getAddress().getHostAddress();
            uniqueIps.add(ip);
            checkedPlayers++;
        }
        return (uniqueIps.size() == 1 && checkedPlayers > 1);
    }

    /**
     * Cancels the current vote if the quitting player was a voter.
     * @param playerId The UUID of the player who quit
     */
    public void cancelVoteOnQuit(UUID playerId) {
        if (current != null && current.voters.contains(playerId)) {
            finish(false, "player_quit");
        }
    }

    // A helper method to avoid repeating the same vote evaluation logic
    private void checkVoteProgress() {
        if (current == null) return;

        int totalVoters = current.voters.size();
        int yesVotes = current.accepted.size();
        int noVotes = current.denied.size();

        // Unanimous YES: All voters accepted the vote
        if (yesVotes == totalVoters) {
            finish(true, "approved");
        }

        // Unanimous NO: All voters denied the vote (an initiating player cannot deny)
        else if (noVotes == totalVoters - (current.sender instanceof Player ? 1 : 0)) {
            finish(false, "denied");
        }

        // A single player vote is instantly denied by a NO
        else if (totalVoters == 2 && current.sender instanceof Player && noVotes > 0) {
            // If only 2 players (so only one can vote) is online, any DENY ends the vote.
            // And extra case to be paranoid about sender not being a Player.
            finish(false, "denied");
        }
    }
}
