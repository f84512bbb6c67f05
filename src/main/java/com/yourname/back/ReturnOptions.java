/*
 * Reads the return settings from a YAML configuration into an immutable record. Each key is
 * checked for type and range by its own predicate, and every helper funnels through value. In
 * strict mode the first invalid key aborts loading with IllegalArgumentException. Otherwise a
 * warning is logged and that key's default is used, so loading always yields a complete record.
 */
package com.yourname.back;

import java.util.Locale;
import java.util.function.Predicate;
import java.util.logging.Logger;

import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * volume and pitch are floats, and maxWaterDepth is a double read through the float-returning
 * decimal helper.
 */
record ReturnOptions(
        boolean countdown, int seconds, boolean cancelOnMove,
        boolean soundEnabled, String sound, float volume, float pitch,
        boolean particlesEnabled, Particle particle, int particleCount,
        double maxWaterDepth
) {
    /**
     * For example, countdown.seconds: 500 is outside 1..300, so strict loading throws "Invalid
     * countdown.seconds", while lenient loading logs a warning and uses 3.
     */
    static ReturnOptions load(YamlConfiguration config, boolean strict, Logger logger) {
        boolean countdown = flag(config, "countdown.enabled", true, strict, logger);
        int seconds = integer(config, "countdown.seconds", 3, 1, 300, strict, logger);
        boolean cancelOnMove = flag(config, "countdown.cancel-on-move", true, strict, logger);
        boolean soundEnabled = flag(config, "arrival-sound.enabled", true, strict, logger);
        // The name must parse as a namespaced key and be present in the sound registry; a string
        // that parses but names no sound is rejected.
        String sound = (String) value(config, "arrival-sound.name", "minecraft:entity.enderman.teleport",
                candidate -> candidate instanceof String name
                        && NamespacedKey.fromString(name) != null
                        && Registry.SOUNDS.get(NamespacedKey.fromString(name)) != null, strict, logger);
        float volume = decimal(config, "arrival-sound.volume", 1.0, 0.0, 10.0, strict, logger);
        float pitch = decimal(config, "arrival-sound.pitch", 1.0, 0.5, 2.0, strict, logger);
        boolean particlesEnabled = flag(config, "arrival-particles.enabled", false, strict, logger);
        // Only particles that need no extra data are accepted
        String particleName = (String) value(config, "arrival-particles.type", "PORTAL", candidate -> {
            if (!(candidate instanceof String name)) return false;
            try {
                // The name is upper-cased, so "portal" and "PORTAL" both match; an unknown name
                // makes valueOf throw, which counts as invalid.
                return Particle.valueOf(name.toUpperCase(Locale.ROOT)).getDataType() == Void.class;
            } catch (IllegalArgumentException exception) {
                return false;
            }
        }, strict, logger);
        int particleCount = integer(config, "arrival-particles.count", 30, 1, 200, strict, logger);
        double maxWaterDepth = decimal(config, "safety.max-water-depth", 2.0, 0.0, 16.0, strict, logger);
        // The particle name is upper-cased again, so a lower-case entry resolves to the constant
        // the check accepted.
        return new ReturnOptions(countdown, seconds, cancelOnMove, soundEnabled, sound, volume, pitch,
                particlesEnabled, Particle.valueOf(particleName.toUpperCase(Locale.ROOT)), particleCount, maxWaterDepth);
    }

    private static boolean flag(YamlConfiguration config, String key, boolean fallback,
                                boolean strict, Logger logger) {
        // A missing or non-boolean value, such as the string "yes", fails the instanceof test.
        return (Boolean) value(config, key, fallback, candidate -> candidate instanceof Boolean, strict, logger);
    }

    private static int integer(YamlConfiguration config, String key, int fallback, int min, int max,
                               boolean strict, Logger logger) {
        // Only Integer and Long pass, so 2.5 is rejected rather than truncated. The inclusive
        // bounds are compared as long before narrowing, so a huge Long cannot wrap into range.
        return ((Number) value(config, key, fallback,
                candidate -> (candidate instanceof Integer || candidate instanceof Long)
                        && ((Number) candidate).longValue() >= min && ((Number) candidate).longValue() <= max,
                strict, logger)).intValue();
    }

    private static float decimal(YamlConfiguration config, String key, double fallback, double min, double max,
                                 boolean strict, Logger logger) {
        // Any Number passes, so an integer such as 2 is accepted as 2.0. NaN and infinities are
        // rejected, and the value is narrowed to float.
        return ((Number) value(config, key, fallback,
                candidate -> candidate instanceof Number number
                        && Double.isFinite(number.doubleValue())
                        && number.doubleValue() >= min && number.doubleValue() <= max,
                strict, logger)).floatValue();
    }

    private static Object value(YamlConfiguration config, String key, Object fallback,
                                Predicate<Object> valid, boolean strict, Logger logger) {
        // A missing key yields null, which fails each predicate here and so takes the invalid
        // path.
        Object candidate = config.get(key);
        if (valid.test(candidate)) return candidate;
        if (strict) throw new IllegalArgumentException("Invalid " + key);
        logger.warning("Invalid " + key + "; using " + fallback);
        return fallback;
    }
}
