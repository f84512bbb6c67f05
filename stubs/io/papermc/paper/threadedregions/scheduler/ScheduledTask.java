// Stand-in for the Bukkit/Paper server, not the real API: a task of a Paper scheduler.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
