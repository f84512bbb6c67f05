/*
 * Adapts the plugin's scheduling, chunk inspection, teleport and messaging to Paper's per-entity
 * and region schedulers. Player tasks go through the player's own scheduler and check at run time
 * that the plugin is enabled and the player is online, calling a retired callback otherwise. Chunk
 * inspection loads the chunk asynchronously, then runs the supplier on that chunk's region thread
 * and reports the result through a future. Notifications turn legacy-coloured text into a
 * component whose "/back" text is clickable.
 */
package com.yourname.back;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;

final class PaperPlatform implements Platform {
    private final BackPlugin plugin;

    PaperPlatform(BackPlugin plugin) { this.plugin = plugin; }

    /**
     * Runs task once, one tick later; retired runs instead if the plugin is already disabled, the
     * scheduler returns false, or scheduling throws.
     */
    @Override public void player(Player player, Runnable task, Runnable retired) {
        if (!plugin.isEnabled()) { retired.run(); return; }
        try {
            boolean scheduled = player.getScheduler().execute(plugin, () -> {
                // Checked again when the task fires, because the plugin or player may have gone
                // during the one-tick delay.
                if (plugin.isEnabled() && player.isOnline()) task.run();
                else retired.run();
            }, retired, 1);
            if (!scheduled) retired.run();
        } catch (RuntimeException ignored) {
            retired.run();
        }
    }

    @Override public void later(Player player, Runnable task) {
        // The empty retired callback means a task for a player who has gone is silently dropped.
        player(player, task, () -> { });
    }

    /**
     * Runs task every tick, starting after one tick, and returns a Runnable that cancels the
     * repetition.
     */
    @Override public Runnable repeat(Player player, Runnable task, Runnable retired) {
        ScheduledTask scheduled = player.getScheduler().runAtFixedRate(plugin, current -> {
            if (plugin.isEnabled() && player.isOnline()) task.run();
            else {
                // Cancelling first stops any further runs before retired is notified.
                current.cancel();
                retired.run();
            }
        }, retired, 1, 1);
        // A null task means nothing was scheduled, so retired runs now and the caller still gets a
        // callable no-op canceller.
        if (scheduled == null) {
            retired.run();
            return () -> { };
        }
        return scheduled::cancel;
    }

    @Override public <T> CompletableFuture<T> inspect(World world, int chunkX, int chunkZ, Supplier<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        try {
            // With generation off, a chunk that cannot be loaded arrives as null and is reported
            // as unavailable.
            world.getChunkAtAsync(chunkX, chunkZ, false).whenComplete((chunk, error) -> {
                if (error != null) {
                    result.completeExceptionally(error);
                    return;
                }
                if (chunk == null || !plugin.isEnabled()) {
                    result.completeExceptionally(new IllegalStateException("Destination chunk is unavailable"));
                    return;
                }
                try {
                    Bukkit.getRegionScheduler().execute(plugin, world, chunkX, chunkZ, () -> {
                        try {
                            // The world identity check catches a world that was unloaded or
                            // replaced between loading the chunk and this task running.
                            if (!plugin.isEnabled() || Bukkit.getWorld(world.getUID()) != world
                                    || !world.isChunkLoaded(chunkX, chunkZ)) {
                                throw new IllegalStateException("Destination world or chunk is unavailable");
                            }
                            result.complete(task.get());
                        } catch (RuntimeException exception) {
                            // Exceptions from the supplier fail the future instead of escaping on
                            // the region thread.
                            result.completeExceptionally(exception);
                        }
                    });
                } catch (RuntimeException exception) {
                    result.completeExceptionally(exception);
                }
            });
        } catch (RuntimeException exception) {
            result.completeExceptionally(exception);
        }
        return result;
    }

    @Override public CompletableFuture<Boolean> teleport(Player player, Location destination) {
        try {
            // The future's Boolean is Paper's teleport success flag; a synchronous throw is turned
            // into a failed future.
            return player.teleportAsync(destination, PlayerTeleportEvent.TeleportCause.PLUGIN);
        } catch (RuntimeException exception) {
            return CompletableFuture.failedFuture(exception);
        }
    }

    @Override public void notification(Player player, String text) {
        // An empty message sends nothing.
        if (text.isEmpty()) return;
        Component link = Component.text("/back", NamedTextColor.GREEN)
                .clickEvent(ClickEvent.runCommand("/back"));
        // Section-sign colour codes are parsed, then every literal "/back" is replaced by a green
        // link that runs the command when clicked.
        player.sendMessage(LegacyComponentSerializer.legacySection().deserialize(text)
                .replaceText(builder -> builder.matchLiteral("/back").replacement(link)));
    }
}
