// Stand-in for the Bukkit/Paper server, not the real API: one world, stone below y 64 and air from y 64 up, every chunk loaded.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class World {
    private final String name;
    // Derived from the name, so the world keeps its UID across restarts as a saved world does.
    private final UUID uid;
    private final Map<List<Integer>, Material> placed = new HashMap<>();

    World(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public int getMinHeight() {
        return -64;
    }

    public Material getType(int x, int y, int z) {
        Material generated = y >= getMinHeight() && y < 64 ? Material.STONE : Material.AIR;
        return placed.getOrDefault(List.of(x, y, z), generated);
    }

    public void setType(int x, int y, int z, Material type) {
        placed.put(List.of(x, y, z), type);
    }

    public Chunk getChunkAt(int chunkX, int chunkZ) {
        return new Chunk();
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return getChunkAt(chunkX, chunkZ).isLoaded();
    }

    public CompletableFuture<Chunk> getChunkAtAsync(int chunkX, int chunkZ, boolean generate) {
        return CompletableFuture.completedFuture(getChunkAt(chunkX, chunkZ));
    }
}
