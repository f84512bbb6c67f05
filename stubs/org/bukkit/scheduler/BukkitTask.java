// Stand-in for the Bukkit/Paper server, not the real API: one task of the server's scheduler, run once or every period ticks.
package org.bukkit.scheduler;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.function.Consumer;
import org.bukkit.entity.Player;

public final class BukkitTask implements ScheduledTask {
    // A task of a player's entity scheduler has that player as owner; it retires once the player has left.
    final Player owner;
    final Consumer<? super BukkitTask> body;
    final Runnable retired;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(Player owner, Consumer<? super BukkitTask> body, Runnable retired, long due, long period) {
        this.owner = owner;
        this.body = body;
        this.retired = retired;
        this.due = due;
        this.period = period;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
