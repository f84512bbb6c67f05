package com.yourname.back;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Judges whether a return destination is safe. The blocks are read inside platform.inspect, which
 * runs where the platform allows the destination's chunk to be read.
 */
final class DestinationSafety {
    private DestinationSafety() {
    }

    static CompletableFuture<Boolean> check(Location destination, Platform platform, double maxWaterDepth) {
        World world = destination.getWorld();
        int x = destination.getBlockX();
        int y = destination.getBlockY();
        int z = destination.getBlockZ();
        return platform.inspect(world, x >> 4, z >> 4, () -> safe(world, x, y, z, maxWaterDepth));
    }

    /**
     * Unsafe when the feet or head block is solid, which would leave the player stuck, or lava;
     * when the first block below the feet that is neither air nor water is lava, or there is none
     * down to the bottom of the world; and when more than maxWaterDepth blocks of water lie on the
     * way down.
     */
    private static boolean safe(World world, int x, int y, int z, double maxWaterDepth) {
        for (Material body : new Material[] {world.getType(x, y, z), world.getType(x, y + 1, z)}) {
            if (body.isSolid() || body == Material.LAVA) return false;
        }
        int water = 0;
        for (int below = y; below >= world.getMinHeight(); below--) {
            Material type = world.getType(x, below, z);
            if (type == Material.WATER) water++;
            else if (!type.isAir()) return type != Material.LAVA && water <= maxWaterDepth;
        }
        return false;
    }
}
