// Stand-in for the Bukkit/Paper server, not the real API: YAML settings read and written with SnakeYAML, whose dotted paths reach into sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Unlike the server's configuration, sections here stay plain maps, so a path that names a section
 * gives back a Map rather than a ConfigurationSection.
 */
public class YamlConfiguration {
    private Map<Object, Object> root = new LinkedHashMap<>();

    /** Like the server's: a file that cannot be read is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException exception) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load configuration", exception);
        }
        return config;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            load(reader);
        }
    }

    @SuppressWarnings("unchecked")
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new Yaml().load(reader);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException("Not valid YAML", exception);
        }
        if (loaded != null && !(loaded instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a map", null);
        }
        root = loaded == null ? new LinkedHashMap<>() : (Map<Object, Object>) loaded;
    }

    public Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) return null;
            value = section.get(part);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<Object, Object> section = root;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            // A value on the path that is not a map throws ClassCastException here, where the
            // server replaces it with a new section.
            section = (Map<Object, Object>) section.computeIfAbsent(parts[i], part -> new LinkedHashMap<>());
        }
        // A null value is stored as a key with a null value, where the server removes the key.
        section.put(parts[parts.length - 1], value);
    }

    /** Only the top-level keys; no caller asks for deep ones. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        root.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(file.toPath().toAbsolutePath().getParent());
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }
}
