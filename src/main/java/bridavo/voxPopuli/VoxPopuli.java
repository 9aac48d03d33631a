/*
 * Creates one VoteManager on enable and passes it to the command and quit listeners and to both
 * vote command executors. All of them therefore share the same vote state. The connection listener
 * is created without it.
 */
package bridavo.voxPopuli;

import bridavo.voxPopuli.listeners.CommandListener;
import bridavo.voxPopuli.listeners.ConnectionListener;
import bridavo.voxPopuli.listeners.QuitListener;

import org.bukkit.plugin.java.JavaPlugin;

public class VoxPopuli extends JavaPlugin {

    private VoteManager voteManager;

    @Override
    public void onEnable() {
        voteManager = new VoteManager(this);

        // Register Listeners
        getServer().getPluginManager().registerEvents(
                new CommandListener(voteManager), this);
        getServer().getPluginManager().registerEvents(new QuitListener(voteManager), this);
        getServer().getPluginManager().registerEvents(new ConnectionListener(), this);

        // Register Vote Commands
        if (getCommand("voteaccept") != null) {
            // getCommand returns null when the command is not declared in plugin.yml, so the check
            // skips it instead of throwing.
            getCommand("voteaccept").setExecutor(new VoteCommand(voteManager));
        }
        if (getCommand("votedeny") != null) {
            getCommand("votedeny").setExecutor(new VoteCommand(voteManager));
        }

        getLogger().info("VoxPopuli Enabled - Command Protection Active");
        getLogger().warning("THIS PLUGIN RESTRICTS THE USE OF MOST COMMANDS. "
                        + "PLEASE USE IT ONLY IF YOU FULLY UNDERSTAND THE CONSEQUENCES. "
                        + "VITAL SERVER COMMANDS ARE BYPASSED BY THIS SYSTEM.");
    }

    @Override
    public void onDisable() {
        getLogger().info("VoxPopuli Disabled");
    }

    /**
     * Returns null until onEnable has run.
     */
    public VoteManager getVoteManager() {
        return voteManager;
    }
}
