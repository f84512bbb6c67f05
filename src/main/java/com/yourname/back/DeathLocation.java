package com.yourname.back;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Where a player died, kept by world UID so the world itself is not held. An expiresAt of zero
 * means the location never expires.
 */
record DeathLocation(UUID worldId, double x, double y, double z, float yaw, float pitch, long expiresAt) {
    static DeathLocation from(Location location, long lifetimeMillis) {
        return new DeathLocation(location.getWorld().getUID(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch(),
                lifetimeMillis == 0 ? 0 : System.currentTimeMillis() + lifetimeMillis);
    }

    boolean expired() {
        return expiresAt != 0 && System.currentTimeMillis() >= expiresAt;
    }

    /** Null when the world is not loaded. */
    World resolveWorld() {
        return Bukkit.getWorld(worldId);
    }

    Location toLocation(World world) {
        return new Location(world, x, y, z, yaw, pitch);
    }
}
