package com.yourname.back;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

final class Messages {
    private final Map<String, String> texts = new HashMap<>();

    /**
     * Reads messages.yml for every key of the bundled file. A value that is missing or not text
     * throws when strict and otherwise falls back to the bundled text, as readSettings does.
     */
    Messages(JavaPlugin plugin, boolean strict) throws IOException, InvalidConfigurationException {
        YamlConfiguration configured = ConfigFiles.load(plugin, "messages.yml");
        YamlConfiguration bundled;
        try (Reader reader = new InputStreamReader(plugin.getResource("messages.yml"), StandardCharsets.UTF_8)) {
            bundled = YamlConfiguration.loadConfiguration(reader);
        }
        for (String key : bundled.getKeys(false)) {
            Object text = configured.get(key);
            if (!(text instanceof String)) {
                if (strict) throw new IllegalArgumentException("Message " + key + " must be text");
                plugin.getLogger().warning("Invalid message " + key + "; using the bundled text");
                text = bundled.get(key);
            }
            texts.put(key, ChatColor.translateAlternateColorCodes('&', (String) text));
        }
    }

    /** The text of key, with each {name} of the name and value pairs replaced by its value. */
    String text(String key, String... placeholders) {
        String text = texts.get(key);
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        }
        return text;
    }

    /** An empty text sends nothing, so a message can be switched off in messages.yml. */
    void send(CommandSender sender, String key, String... placeholders) {
        String text = text(key, placeholders);
        if (!text.isEmpty()) sender.sendMessage(text);
    }

    /** Time left until the location expires, rounded up to whole seconds, such as 19m 59s. */
    String remaining(DeathLocation location) {
        long seconds = Math.max(0, (location.expiresAt() - System.currentTimeMillis() + 999) / 1000);
        String remaining = seconds % 60 + "s";
        if (seconds >= 60) remaining = seconds / 60 % 60 + "m " + remaining;
        if (seconds >= 3600) remaining = seconds / 3600 + "h " + remaining;
        return remaining;
    }
}
