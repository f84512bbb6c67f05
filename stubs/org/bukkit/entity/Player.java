// Stand-in for the Bukkit/Paper server, not the real API: an online player. What the player is shown is printed, one line each.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public final class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final Set<String> permissions;
    private final EntityScheduler scheduler = new EntityScheduler(this);
    private Location location;
    private boolean dead;
    private boolean online = true;

    public Player(Server server, String name, Location location, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.location = location;
        this.permissions = permissions;
    }

    /** The offline-mode UUID, so the same name is the same player after a restart. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only an exact entry in the given set counts, unlike the server, which also grants
        // permissions through op status, defaults and parent permissions.
        return permissions.contains(permission);
    }

    public EntityScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public void sendMessage(String message) {
        show("chat: " + message);
    }

    public void sendMessage(Component message) {
        show("chat: " + LegacyComponentSerializer.legacySection().serialize(message) + clicks(message));
    }

    private static String clicks(Component component) {
        String own = component.clickEvent() == null ? "" : " [click: " + component.clickEvent().value() + "]";
        return own + component.children().stream().map(Player::clicks).collect(Collectors.joining());
    }

    /**
     * The fade and stay times are ignored, unlike the server, which uses them to time the title.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title: " + title + " | " + subtitle);
    }

    public void resetTitle() {
        show("title reset");
    }

    public void playSound(Location at, String sound, float volume, float pitch) {
        show("sound: " + sound + " volume " + volume + " pitch " + pitch);
    }

    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        show("particles: " + count + " " + particle + " at " + at);
    }

    /**
     * The cause is ignored and the event cannot be cancelled, so the player is always moved and
     * true is always returned; the server can refuse a teleport and then returns false.
     */
    public boolean teleport(Location destination, PlayerTeleportEvent.TeleportCause cause) {
        server.getPluginManager().callEvent(new PlayerTeleportEvent(this, getLocation(), destination.clone()));
        location = destination.clone();
        show("teleported to " + location);
        return true;
    }

    public CompletableFuture<Boolean> teleportAsync(Location destination, PlayerTeleportEvent.TeleportCause cause) {
        return CompletableFuture.completedFuture(teleport(destination, cause));
    }

    // What the player does, for the typed start and the tests.

    public void move(double x, double y, double z) {
        Location to = new Location(location.getWorld(), x, y, z, location.getYaw(), location.getPitch());
        server.getPluginManager().callEvent(new PlayerMoveEvent(this, getLocation(), to.clone()));
        location = to;
    }

    public void die() {
        dead = true;
        server.getPluginManager().callEvent(new PlayerDeathEvent(this));
    }

    public void respawn() {
        dead = false;
        location = server.getSpawn();
        server.getPluginManager().callEvent(new PlayerRespawnEvent(this, PlayerRespawnEvent.RespawnReason.DEATH));
    }

    public void quit() {
        server.getPluginManager().callEvent(new PlayerQuitEvent(this));
        online = false;
    }

    private void show(String line) {
        server.print("[" + name + "] " + line);
    }
}
