/*
 * Runs the plugin's per-player work on the Bukkit main thread through the global scheduler. Each
 * method either runs directly when already on the main thread or schedules a task. The retired
 * callbacks tell the caller that work will not run because the plugin is disabled, the player went
 * offline or scheduling failed. Teleports complete synchronously and are returned as
 * already-finished futures.
 */
package com.yourname.back;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

final class BukkitPlatform implements Platform {
    private final BackPlugin plugin;

    BukkitPlatform(BackPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void player(Player player, Runnable task, Runnable retired) {
        if (!plugin.isEnabled()) {
            retired.run();
            return;
        }
        Runnable guarded = () -> {
            if (plugin.isEnabled() && player.isOnline()) task.run();
            else retired.run();
        };
        if (Bukkit.isPrimaryThread()) guarded.run();
        else try {
            Bukkit.getScheduler().runTask(plugin, guarded);
        } catch (RuntimeException exception) {
            retired.run();
        }
    }

    @Override
    public void later(Player player, Runnable task) {
        if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player.isOnline()) task.run();
            });
        }
    }

    @Override
    public Runnable repeat(Player player, Runnable task, Runnable retired) {
        BukkitTask scheduled = new BukkitRunnable() {
            @Override
            public void run() {
                if (plugin.isEnabled() && player.isOnline()) {
                    task.run();
                } else {
                    cancel();
                    retired.run();
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
        return scheduled::cancel;
    }

    @Override
    public <T> CompletableFuture<T> inspect(World world, int chunkX, int chunkZ, Supplier<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Runnable inspect = () -> {
            try {
                if (!plugin.isEnabled() || Bukkit.getWorld(world.getUID()) != world
                        || !world.getChunkAt(chunkX, chunkZ).isLoaded()) {
                    throw new IllegalStateException("Destination world or chunk is unavailable");
                }
                result.complete(task.get());
            } catch (RuntimeException exception) {
                result.completeExceptionally(exception);
            }
        };
        if (Bukkit.isPrimaryThread()) inspect.run();
        else try {
            Bukkit.getScheduler().runTask(plugin, inspect);
        } catch (RuntimeException exception) {
            result.completeExceptionally(exception);
        }
        return result;
    }

    @Override
    public CompletableFuture<Boolean> teleport(Player player, Location destination) {
        try {
            return CompletableFuture.completedFuture(
                    player.teleport(destination, PlayerTeleportEvent.TeleportCause.PLUGIN));
        } catch (RuntimeException exception) {
            return CompletableFuture.failedFuture(exception);
        }
    }

    @Override
    public void notification(Player player, String text) {
        // Empty text sends nothing.
        if (!text.isEmpty()) player.sendMessage(text);
    }
}
