// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

/** An online player, known by name and the address they joined from. */
public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private final Location location = new Location();
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private boolean op;

    public Player(String name, InetSocketAddress address) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = address;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** The newest attachment that sets the permission decides; without one, ops have every permission. */
    @Override
    public boolean hasPermission(String permission) {
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Boolean value = attachments.get(i).getPermissions().get(permission);
            if (value != null) return value;
        }
        return op;
    }

    /**
     * The plugin argument is ignored here; Bukkit ties the attachment to the plugin and rejects
     * one that is disabled.
     */
    public PermissionAttachment addAttachment(JavaPlugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment();
        attachments.add(attachment);
        return attachment;
    }

    public void removeAttachment(PermissionAttachment attachment) {
        attachments.remove(attachment);
    }

    /**
     * Only prints the sound name; location, volume and pitch are ignored, whereas Paper plays the
     * sound at that location.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + name + "] sound: " + sound);
    }
}
