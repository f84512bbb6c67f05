// Stand-in for the Bukkit/Paper server, not the real API: the one scheduler of the server thread; each tick runs what is due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(null, current -> task.run(), null, 1, 0);
    }

    /** Runs body after delay ticks (at least one), then every period ticks when period is above 0. */
    public BukkitTask schedule(Player owner, Consumer<? super BukkitTask> body, Runnable retired, long delay, long period) {
        BukkitTask task = new BukkitTask(owner, body, retired, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.cancelled || task.due > currentTick) continue;
            if (task.owner != null && !task.owner.isOnline()) {
                task.cancelled = true;
                task.retired.run();
                continue;
            }
            if (task.period > 0) task.due += task.period;
            else task.cancelled = true;
            task.body.accept(task);
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
