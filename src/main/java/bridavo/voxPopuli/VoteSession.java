/*
 * Holds one vote: the command, who asked, the voter set, which is stored as given rather than
 * copied, and separate accepted and denied sets of voters. startTime is the creation time in epoch
 * milliseconds.
 */
package bridavo.voxPopuli;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class VoteSession {
    public final String command;
    public final CommandSender sender;
    public final Set<UUID> voters;
    public final Set<UUID> accepted = new HashSet<>();
    public final Set<UUID> denied = new HashSet<>();
    public final long startTime;

    public VoteSession(String command, CommandSender sender, Set<UUID> voters) {
        this.command = command;
        this.sender = sender;
        this.voters = voters;
        this.startTime = System.currentTimeMillis();
    }
}
