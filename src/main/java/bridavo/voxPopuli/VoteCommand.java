/*
 * Routes the voteaccept and votedeny commands to the shared VoteManager's accept and deny methods
 * when a player sends them. Any other sender gets no reply.
 */
package bridavo.voxPopuli;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class VoteCommand implements CommandExecutor {

    private final VoteManager manager;

    public VoteCommand(VoteManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Handles VoteAccept
        if (cmd.getName().equalsIgnoreCase("voteaccept")) {
            // Returning true even for non-players keeps Bukkit from printing the command's usage
            // text.
            if (!(sender instanceof Player p)) return true;
            manager.accept(p);
            return true;
        }

        // Handles VoteDeny
        if (cmd.getName().equalsIgnoreCase("votedeny")) {
            if (!(sender instanceof Player p)) return true;
            manager.deny(p);
            return true;
        }
        // Any other command name routed here is also reported as handled.
        return true;
    }
}
