package com.yourname.back;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One death location per player, shared by the threads that Paper runs player and region tasks
 * on. The locations are read from the file when the store is created and written back by close.
 */
final class DeathStore {
    private final ConcurrentMap<UUID, DeathLocation> locations = new ConcurrentHashMap<>();
    private final Path file;
    private final Logger logger;

    /**
     * A file that cannot be read at all throws, so the plugin does not start and then overwrite
     * it on close. A single unreadable entry is logged and skipped, and an expired one dropped.
     */
    DeathStore(Path file, Logger logger) throws IOException, InvalidConfigurationException {
        this.file = file;
        this.logger = logger;
        if (Files.notExists(file)) return;
        YamlConfiguration saved = new YamlConfiguration();
        saved.load(file.toFile());
        for (String key : saved.getKeys(false)) {
            try {
                DeathLocation location = new DeathLocation(UUID.fromString((String) saved.get(key + ".world")),
                        number(saved, key + ".x"), number(saved, key + ".y"), number(saved, key + ".z"),
                        (float) number(saved, key + ".yaw"), (float) number(saved, key + ".pitch"),
                        (long) number(saved, key + ".expires-at"));
                if (!location.expired()) locations.put(UUID.fromString(key), location);
            } catch (RuntimeException exception) {
                logger.warning("Skipping unreadable death location " + key + ": " + exception);
            }
        }
    }

    private static double number(YamlConfiguration saved, String path) {
        return ((Number) saved.get(path)).doubleValue();
    }

    /** The very instance that was put, since callers compare locations by identity. */
    DeathLocation get(UUID playerId) {
        return locations.get(playerId);
    }

    void put(UUID playerId, DeathLocation location) {
        locations.put(playerId, location);
    }

    /** Removes the entry only while it is still this same instance. */
    void remove(UUID playerId, DeathLocation location) {
        locations.computeIfPresent(playerId, (id, stored) -> stored == location ? null : stored);
    }

    void close() {
        YamlConfiguration saved = new YamlConfiguration();
        locations.forEach((playerId, location) -> {
            String key = playerId.toString();
            saved.set(key + ".world", location.worldId().toString());
            saved.set(key + ".x", location.x());
            saved.set(key + ".y", location.y());
            saved.set(key + ".z", location.z());
            saved.set(key + ".yaw", location.yaw());
            saved.set(key + ".pitch", location.pitch());
            saved.set(key + ".expires-at", location.expiresAt());
        });
        try {
            saved.save(file.toFile());
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save death locations to " + file, exception);
        }
    }
}
