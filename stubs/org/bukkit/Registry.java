// Stand-in for the Bukkit/Paper server, not the real API: a registry of a few sound keys.
package org.bukkit;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Registry {
    public static final Registry SOUNDS = new Registry("entity.enderman.teleport", "entity.player.levelup",
            "entity.experience_orb.pickup", "block.note_block.bell");

    private final Set<NamespacedKey> keys;

    private Registry(String... names) {
        keys = Stream.of(names).map(NamespacedKey::fromString).collect(Collectors.toSet());
    }

    public NamespacedKey get(NamespacedKey key) {
        return keys.contains(key) ? key : null;
    }
}
