// Stand-in for the Bukkit/Paper server, not the real API: a namespace:key name such as minecraft:entity.enderman.teleport.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    /** A name without a namespace is in minecraft; null when either part has other characters. */
    public static NamespacedKey fromString(String name) {
        int colon = name.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : name.substring(0, colon);
        String key = name.substring(colon + 1);
        return namespace.matches("[a-z0-9._-]+") && key.matches("[a-z0-9/._-]+") ? new NamespacedKey(namespace, key) : null;
    }
}
