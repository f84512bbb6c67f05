// Stand-in for the Bukkit/Paper server, not the real API: runs a player's tasks on the server thread, or their retired callback once the player has left.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class EntityScheduler {
    private final Player player;

    public EntityScheduler(Player player) {
        this.player = player;
    }

    /** False, and nothing scheduled, when the player has already left. */
    public boolean execute(Plugin plugin, Runnable task, Runnable retired, long delay) {
        if (!player.isOnline()) return false;
        Bukkit.getScheduler().schedule(player, current -> task.run(), retired, delay, 0);
        return true;
    }

    /** Null, and nothing scheduled, when the player has already left. */
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                        long initialDelay, long period) {
        if (!player.isOnline()) return null;
        return Bukkit.getScheduler().schedule(player, task, retired, initialDelay, period);
    }
}
