// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.RemoteServerCommandEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: loads plugins, keeps the online players and the commands, and runs console lines
 * and ticks on one main thread.
 */
public class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = () -> "console";
    private final CommandSender remoteConsole = () -> "rcon";
    private boolean running = true;

    public Server() {
        Bukkit.server = this;
    }

    /** Starts a server with the plugin jars named, then reads console lines until "stop" or end of input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        for (String jar : args) server.load(Path.of(jar));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (server.running) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null && !line.isBlank()) {
                try {
                    server.handle(line.trim());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            for (; nextTick <= System.nanoTime(); nextTick += 50_000_000) server.scheduler.tick(1);
        }
    }

    /** Loads a plugin from a jar or a classes folder holding plugin.yml, and enables it. */
    public JavaPlugin load(Path path) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(this, path);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Runs one console line: join NAME IP, as NAME TEXT, quit NAME, rcon LINE, or a console command. */
    public void handle(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                Player player = new Player(words[1], new InetSocketAddress(words[2], 25565));
                players.put(player.getName(), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(players.get(words[1])));
                players.remove(words[1]);
            }
            case "as" -> {
                Player player = players.get(words[1]);
                String text = words[2];
                if (!text.startsWith("/")) broadcast(Component.text("<" + player.getName() + "> " + text));
                else runCommand(new PlayerCommandPreprocessEvent(player, text), player, text.substring(1));
            }
            case "rcon" -> {
                String command = line.substring(5);
                runCommand(new RemoteServerCommandEvent(remoteConsole, command), remoteConsole, command);
            }
            default -> runCommand(new ServerCommandEvent(console, line), console, line);
        }
    }

    private void runCommand(Event event, CommandSender sender, String commandLine) {
        pluginManager.callEvent(event);
        if (!event.isCancelled()) dispatchCommand(sender, commandLine);
    }

    /** Runs a command line (no leading slash) as the sender; fires no event. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(label);
        boolean builtIn = label.equals("say") || label.equals("stop");
        if (command == null && !builtIn) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        String permission = command != null ? command.getPermission() : "minecraft.command." + label;
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage(Component.text("I'm sorry, but you do not have permission to perform this command."));
        } else if (command != null) {
            command.execute(sender, label, args);
        } else if (label.equals("say")) {
            broadcast(Component.text("[" + sender.getName() + "] " + String.join(" ", args)));
        } else {
            stop();
        }
        return true;
    }

    /** Disables the plugins and ends the main loop. */
    public void stop() {
        if (!running) return;
        running = false;
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** Sends a message to every online player and the console; returns how many players got it. */
    public int broadcast(Component message) {
        players.values().forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** The commands by label; plugins' commands are added here when they load. */
    public Map<String, PluginCommand> getCommandMap() {
        return commands;
    }

    public PluginCommand getPluginCommand(String label) {
        return commands.get(label.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
