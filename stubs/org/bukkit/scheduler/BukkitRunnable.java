// Stand-in for the Bukkit/Paper server, not the real API: a task that can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        task = Bukkit.getScheduler().schedule(null, current -> run(), null, delay, period);
        return task;
    }

    public void cancel() {
        task.cancel();
    }
}
