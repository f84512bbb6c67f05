// Stand-in for the Bukkit/Paper server, not the real API: runs a region's tasks; the one server thread owns every region.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public final class RegionScheduler {
    public void execute(Plugin plugin, World world, int chunkX, int chunkZ, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }
}
