package com.yourname.back;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

final class ConfigFiles {
    private ConfigFiles() {
    }

    /**
     * Copies the bundled file into the data folder on first start, then reads the data folder's
     * copy. A file that is not valid YAML throws, so a start or reload fails instead of running on
     * an empty configuration.
     */
    static YamlConfiguration load(JavaPlugin plugin, String name) throws IOException, InvalidConfigurationException {
        Path file = plugin.getDataFolder().toPath().resolve(name);
        if (Files.notExists(file)) {
            Files.createDirectories(file.getParent());
            try (InputStream bundled = plugin.getResource(name)) {
                Files.copy(bundled, file);
            }
        }
        YamlConfiguration config = new YamlConfiguration();
        config.load(file.toFile());
        return config;
    }
}
