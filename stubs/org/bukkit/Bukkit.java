// Stand-in for the Bukkit/Paper server, not the real API: the static access to the one running server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.util.UUID;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    static void setServer(Server running) {
        server = running;
    }

    public static World getWorld(UUID id) {
        return server.getWorld(id);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static RegionScheduler getRegionScheduler() {
        return server.getRegionScheduler();
    }

    public static boolean isPrimaryThread() {
        return server.isPrimaryThread();
    }
}
