/*
 * Declares the server operations the plugin needs: per-player one-shot and repeating tasks with a
 * retirement callback, work on a chunk's thread, asynchronous teleport and player messages.
 */
package com.yourname.back;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

interface Platform {
    void player(Player player, Runnable task, Runnable retired);
    void later(Player player, Runnable task);
    Runnable repeat(Player player, Runnable task, Runnable retired);
    <T> CompletableFuture<T> inspect(World world, int chunkX, int chunkZ, Supplier<T> task);
    CompletableFuture<Boolean> teleport(Player player, Location destination);
    void notification(Player player, String text);
}
