/*
 * Records where each player dies and lets them return there with /back, after checks on
 * permission, expiry, destination safety and an optional countdown. Death events fill the
 * DeathStore. A command builds a ReturnRequest, claims it in the pending map, then passes it
 * through checkSafety, startCountdown, tickCountdown on a per-player repeating task, and finally
 * beginReturn. Every stage re-runs validateReturn. Movement, teleport, death, quit, failure and
 * shutdown all end a request through release, which removes it and stops its task. A reload swaps
 * the settings whole, and each request keeps the snapshot it started with.
 */
package com.yourname.back;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class BackPlugin extends JavaPlugin implements Listener {
    /**
     * At most one in-flight return per player. Entries leave only through release, whose
     * two-argument remove leaves alone any newer request that has replaced the one being released.
     */
    private final ConcurrentMap<UUID, ReturnRequest> pending = new ConcurrentHashMap<>();
    /**
     * Holds the last unsafe-destination warning per player. A /back within 15 seconds, for the
     * same death location and the same settings, skips the safety check.
     */
    private final ConcurrentMap<UUID, UnsafeConfirmation> confirmations = new ConcurrentHashMap<>();
    private DeathStore store;
    /**
     * Replaced as a whole by reloadSettings. Readers copy it into a local once, so one command or
     * event sees a single consistent snapshot.
     */
    private volatile Settings settings;
    private Platform platform;

    @Override
    public void onEnable() {
        // Any failure here, including a missing command entry, disables the plugin instead of
        // leaving it half registered.
        try {
            settings = readSettings(false);
            platform = paperAvailable() ? new PaperPlatform(this) : new BukkitPlatform(this);
            store = new DeathStore(getDataFolder().toPath().resolve("death-locations.yml"), getLogger());
            PluginCommand command = Objects.requireNonNull(getCommand("back"), "Command back missing from plugin.yml");
            command.setExecutor(this);
            command.setTabCompleter(this);
            getServer().getPluginManager().registerEvents(this, this);
            getLogger().info("Back enabled");
        } catch (Exception exception) {
            getLogger().log(Level.SEVERE, "Could not enable Back", exception);
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Releasing each request stops its repeating task. Because release checks identity,
        // entries already removed concurrently are skipped.
        pending.forEach(this::release);
        confirmations.clear();
        // store is still null when onEnable failed before creating it.
        if (store != null) store.close();
    }

    private boolean paperAvailable() {
        try {
            // The Paper platform is chosen when Player has a getScheduler method; a
            // NoSuchMethodException means plain Bukkit scheduling.
            Player.class.getMethod("getScheduler");
            return true;
        } catch (NoSuchMethodException exception) {
            return false;
        }
    }

    /**
     * Reload uses strict mode, which throws on the first invalid value so the running settings
     * stay untouched. Startup uses lenient mode, which logs a warning and falls back to a default
     * for each bad key.
     */
    private Settings readSettings(boolean strict) throws Exception {
        YamlConfiguration config = ConfigFiles.load(this, "config.yml");
        long lifetimeMillis = lifetime(config, strict);
        boolean protectDestination = booleanSetting(config, "dangerous-location-protection", strict);
        boolean notifyDeath = booleanSetting(config, "death-notification", strict);
        boolean warningTitle = titleSetting(config, "unsafe-warning-display", strict);
        boolean deathTitle = titleSetting(config, "death-notification-display", strict);
        return new Settings(lifetimeMillis, protectDestination, notifyDeath, warningTitle, deathTitle,
                ReturnOptions.load(config, strict, getLogger()), new Messages(this, strict));
    }

    /**
     * Accepts only the strings title or chat, in any case, and returns true for title. Any other
     * value or type throws when strict and otherwise falls back to chat.
     */
    private boolean titleSetting(YamlConfiguration config, String key, boolean strict) {
        Object display = config.get(key);
        boolean title = display instanceof String text && text.equalsIgnoreCase("title");
        if (!title && (!(display instanceof String text) || !text.equalsIgnoreCase("chat"))) {
            if (strict) throw new IllegalArgumentException(key + " must be chat or title");
            getLogger().warning("Invalid " + key + "; using chat");
            return false;
        }
        return title;
    }

    /**
     * Synchronized so two reloads cannot interleave. Confirmations are cleared because each one is
     * tied to the Settings instance that produced it.
     */
    private synchronized void reloadSettings(CommandSender sender) {
        try {
            Settings updated = readSettings(true);
            settings = updated;
            confirmations.clear();
            updated.messages().send(sender, "reload-success");
        } catch (Exception exception) {
            getLogger().log(Level.WARNING, "Could not reload Back configuration", exception);
            // On failure the reply uses the messages of the settings still in force.
            settings.messages().send(sender, "reload-failed");
        }
    }

    /**
     * Only whole Integer or Long values are accepted; for example, 20 minutes gives 20 × 60,000 =
     * 1,200,000 ms.
     */
    private long lifetime(YamlConfiguration config, boolean strict) {
        Object configured = config.get("expiry-minutes");
        if (configured instanceof Integer || configured instanceof Long) {
            long minutes = ((Number) configured).longValue();
            try {
                // Both the conversion and the absolute expiry time (now plus the lifetime) must
                // fit in a long. Either overflow lands in the catch and counts as invalid.
                long millis = Math.multiplyExact(minutes, 60_000L);
                Math.addExact(System.currentTimeMillis(), millis);
                // Negative minutes pass the arithmetic but are rejected here and fall through to
                // the default.
                if (minutes >= 0) return millis;
            } catch (ArithmeticException ignored) {
                // Treat overflow as an invalid configuration value.
            }
        }
        if (strict) throw new IllegalArgumentException("expiry-minutes must be a non-negative integer within range");
        getLogger().warning("Invalid expiry-minutes; using 20");
        return 20L * 60_000L;
    }

    private boolean booleanSetting(YamlConfiguration config, String key, boolean strict) {
        Object configured = config.get(key);
        // Only a real YAML boolean counts. A quoted string such as "true" is invalid and, outside
        // strict mode, becomes true.
        if (configured instanceof Boolean value) return value;
        if (strict) throw new IllegalArgumentException(key + " must be true or false");
        getLogger().warning("Invalid " + key + "; using true");
        return true;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Any unstarted return and any unsafe confirmation refer to the previous death, so both
        // are dropped. The new location then replaces the stored one with a fresh lifetime.
        cancelBeforeTeleport(player);
        confirmations.remove(player.getUniqueId());
        Location death = player.getLocation();
        store.put(player.getUniqueId(), DeathLocation.from(death, settings.lifetimeMillis()));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent event) {
        // Settings and the stored location are captured at respawn, so the delayed notice uses the
        // same snapshot.
        Settings active = settings;
        Messages messages = active.messages();
        if (!active.notifyDeath()
                || event.getRespawnReason() != PlayerRespawnEvent.RespawnReason.DEATH) return;

        Player player = event.getPlayer();
        DeathLocation expected = store.get(player.getUniqueId());
        // Sent on a later tick, and only if the player is alive and still has permission, and the
        // store still holds this same DeathLocation instance. A newer death, a completed return or
        // expiry suppresses it.
        platform.later(player, () -> {
            if (player.isDead() || !player.hasPermission("back.use")
                    || expected == null || expected.expired() || store.get(player.getUniqueId()) != expected) return;
            String remaining = messages.remaining(expected);
            if (active.deathTitle()) {
                // An expiresAt of zero selects the no-expiry wording.
                String key = expected.expiresAt() == 0 ? "death-subtitle-no-expiry" : "death-subtitle";
                player.sendTitle(messages.text("death-title", "command", "/back",
                        "time_remaining", remaining),
                        messages.text(key, "command", "/back", "time_remaining", remaining), 10, 100, 10);
            } else {
                String key = expected.expiresAt() == 0 ? "death-no-expiry" : "death";
                platform.notification(player, messages.text(key, "command", "/back",
                        "time_remaining", remaining));
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        confirmations.remove(playerId);
        cancelBeforeTeleport(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Teleports are handled by onTeleport, so teleport events reaching this handler are
        // skipped.
        if (event instanceof PlayerTeleportEvent || event.getTo() == null) return;
        ReturnRequest request = pending.get(event.getPlayer().getUniqueId());
        // Movement cancels only while a countdown is running (origin set) and before the teleport
        // has started. It also requires cancel-on-move to be enabled in the request's own
        // settings.
        if (request == null || request.started || request.origin == null
                || !request.settings.options().cancelOnMove()
                || !moved(event.getFrom(), event.getTo())) return;
        cancelMoved(event.getPlayer(), request);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        // Any teleport, from this plugin or elsewhere, cancels a request that has not started.
        // beginReturn sets started before teleporting, so its own teleport passes through.
        cancelBeforeTeleport(event.getPlayer());
    }

    private void cancelBeforeTeleport(Player player) {
        ReturnRequest request = pending.get(player.getUniqueId());
        if (request == null || request.started || !release(player.getUniqueId(), request)) return;
        // Titles are reset only when origin is set, because only a running countdown has shown
        // one.
        if (request.origin != null) player.resetTitle();
    }

    private static boolean moved(Location from, Location to) {
        // Compares position and world only, with a 1.0E-6 tolerance. Turning the head fires a move
        // event with the same coordinates, so it does not count as movement.
        return !Objects.equals(from.getWorld(), to.getWorld())
                || Math.abs(from.getX() - to.getX()) > 1.0E-6
                || Math.abs(from.getY() - to.getY()) > 1.0E-6
                || Math.abs(from.getZ() - to.getZ()) > 1.0E-6;
    }

    private void cancelMoved(Player player, ReturnRequest request) {
        if (!release(player.getUniqueId(), request)) return;
        // Messages come from the request's settings, so a reload mid-countdown does not change the
        // wording.
        Messages messages = request.settings.messages();
        player.sendTitle(messages.text("countdown-cancelled-title"),
                messages.text("countdown-cancelled-subtitle"), 0, 40, 10);
    }

    private boolean release(UUID playerId, ReturnRequest request) {
        // Returns false when this request is no longer the pending one, which lets callers send
        // their messages at most once per request. finish marks the request finished and cancels
        // any repeating task.
        if (!pending.remove(playerId, request)) return false;
        request.finish();
        return true;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Settings active = settings;
        Messages messages = active.messages();

        // Reload is handled before the player-only checks so the console can use it.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (sender instanceof ConsoleCommandSender || sender.hasPermission("back.reload")) {
                if (args.length == 1) {
                    reloadSettings(sender);
                } else {
                    messages.send(sender, "reload-usage");
                }
            } else {
                messages.send(sender, "no-permission", "command", "/" + label + " reload");
            }
            return true;
        }

        if (!(sender instanceof Player player)) {
            messages.send(sender, "players-only");
            return true;
        }
        if (!player.hasPermission("back.use")) {
            messages.send(player, "no-permission", "command", "/" + label);
            return true;
        }
        // Only no arguments, or the single word info, are accepted.
        if (args.length > 1 || (args.length == 1 && !args[0].equalsIgnoreCase("info"))) {
            messages.send(player, "usage");
            return true;
        }

        UUID playerId = player.getUniqueId();
        DeathLocation location = store.get(playerId);
        if (location == null) {
            confirmations.remove(playerId);
            messages.send(player, "no-location");
            return true;
        }
        if (location.expired()) {
            confirmations.remove(playerId);
            // The two-argument remove drops the entry only if it is still the one stored.
            store.remove(playerId, location);
            messages.send(player, "expired");
            return true;
        }
        if (args.length == 1) {
            messages.send(player, location.expiresAt() == 0 ? "info-no-expiry" : "info",
                    "time_remaining", messages.remaining(location));
            return true;
        }
        // A dead player may still use info above, but returning is refused.
        if (player.isDead()) {
            messages.send(player, "not-ready");
            return true;
        }

        World world = location.resolveWorld();
        if (world == null) {
            messages.send(player, "world-unavailable");
            return true;
        }

        UnsafeConfirmation previous = confirmations.get(playerId);
        // The warning counts as confirmed only if it refers to this exact DeathLocation and
        // Settings instance and is under 15 seconds old (15,000,000,000 ns by nanoTime). A reload
        // or a new death voids it.
        boolean confirmed = previous != null && previous.location() == location
                && previous.settings() == active
                && System.nanoTime() - previous.createdAt() < 15_000_000_000L;
        ReturnRequest request = new ReturnRequest(location, location.toLocation(world), active, confirmed);
        // putIfAbsent is the claim. A second /back while one is in flight is refused and leaves
        // any confirmation in place.
        if (pending.putIfAbsent(playerId, request) != null) {
            messages.send(player, "pending");
            return true;
        }
        // The confirmation is used up once a request is claimed, whether or not it still
        // qualified.
        if (previous != null) confirmations.remove(playerId, previous);
        checkSafety(player, request, () -> startCountdown(player, request));
        return true;
    }

    private void checkSafety(Player player, ReturnRequest request, Runnable next) {
        Settings active = request.settings;
        Messages messages = active.messages();
        UUID playerId = player.getUniqueId();
        try {
            if (!validateReturn(player, request)) return;
            // DestinationSafety is skipped when protection is off or the player already confirmed.
            // This also covers the final check, since it reuses the same request.
            CompletableFuture<Boolean> safe = active.protectDestination() && !request.confirmed
                    ? DestinationSafety.check(request.destination, platform, active.options().maxWaterDepth())
                    : CompletableFuture.completedFuture(true);
            // The verdict may arrive on another thread, so the follow-up runs through
            // platform.player. If the player is gone or the plugin is disabled, the request is
            // released instead.
            safe.whenComplete((allowed, failure) -> platform.player(player, () -> {
                try {
                    // Checked again because the player may have moved, died or been cancelled
                    // while the safety check ran.
                    if (!validateReturn(player, request)) return;
                    if (failure != null) {
                        fail(player, request, failure);
                    } else if (!Boolean.TRUE.equals(allowed)) {
                        release(playerId, request);
                        if (request.origin != null) player.resetTitle();
                        confirmations.put(playerId, new UnsafeConfirmation(request.location, System.nanoTime(),
                                active));
                        if (active.warningTitle()) {
                            player.sendTitle(messages.text("unsafe-title"),
                                    messages.text("unsafe-subtitle"), 10, 100, 10);
                        } else {
                            messages.send(player, "unsafe-confirmation");
                        }
                    } else {
                        next.run();
                    }
                } catch (RuntimeException exception) {
                    fail(player, request, exception);
                }
            }, () -> release(playerId, request)));
        } catch (RuntimeException exception) {
            fail(player, request, exception);
        }
    }

    private boolean validateReturn(Player player, ReturnRequest request) {
        UUID playerId = player.getUniqueId();
        // Returns false quietly when the plugin is disabled or this request is no longer pending,
        // because whoever released it already reported.
        if (!isEnabled() || pending.get(playerId) != request) return false;
        // Cancel-on-move is enforced at every stage by comparing the current position with the one
        // captured when the countdown began.
        if (request.origin != null && request.settings.options().cancelOnMove()
                && moved(request.origin, player.getLocation())) {
            cancelMoved(player, request);
            return false;
        }

        // Refusals are checked in this fixed order. Each one releases the request, clears a
        // countdown title and sends the matching message.
        String refusal = null;
        if (!player.hasPermission("back.use")) {
            refusal = "no-permission";
        } else if (request.location.expired()) {
            store.remove(playerId, request.location);
            refusal = "expired";
        } else if (store.get(playerId) != request.location) {
            refusal = "changed";
        } else if (player.isDead()) {
            refusal = "not-ready";
        } else if (Bukkit.getWorld(Objects.requireNonNull(request.destination.getWorld()).getUID())
                != request.destination.getWorld()) {
            refusal = "world-unavailable";
        }
        if (refusal == null) return true;

        release(playerId, request);
        if (request.origin != null) player.resetTitle();
        request.settings.messages().send(player, refusal, "command", "/back");
        return false;
    }

    private void startCountdown(Player player, ReturnRequest request) {
        if (!validateReturn(player, request)) return;
        // Without a countdown the teleport begins at once. Otherwise the origin and start time are
        // recorded before the first title and before the repeating task that drives tickCountdown.
        if (!request.settings.options().countdown()) {
            beginReturn(player, request);
            return;
        }
        request.origin = player.getLocation().clone();
        request.countdownStart = System.nanoTime();
        try {
            showCountdown(player, request, request.settings.options().seconds());
            // installTask cancels the task at once if the request was released or started in the
            // meantime. The retired callback releases the request when the task stops because the
            // player left or the plugin was disabled.
            request.installTask(platform.repeat(player, () -> {
                try {
                    tickCountdown(player, request);
                } catch (RuntimeException exception) {
                    fail(player, request, exception);
                }
            }, () -> release(player.getUniqueId(), request)));
        } catch (RuntimeException exception) {
            fail(player, request, exception);
        }
    }

    private void tickCountdown(Player player, ReturnRequest request) {
        // validateReturn runs first on every tick, even after finalCheck is set, so movement
        // during the final safety check still cancels.
        if (!validateReturn(player, request) || request.finalCheck) return;
        // Remaining time is measured from nanoTime since the countdown started, not by counting
        // runs of the task.
        long remaining = request.settings.options().seconds() * 1_000_000_000L
                - (System.nanoTime() - request.countdownStart);
        if (remaining <= 0) {
            // finalCheck stops later ticks from starting another safety check while this one is
            // pending. The destination is checked again before the teleport.
            request.finalCheck = true;
            player.resetTitle();
            checkSafety(player, request, () -> beginReturn(player, request));
            return;
        }
        // Rounds up to whole seconds: with 2.3 s left, (2,300,000,000 + 999,999,999) /
        // 1,000,000,000 = 3, and with 1 ns left it still shows 1.
        int seconds = (int) ((remaining + 999_999_999L) / 1_000_000_000L);
        // The title is resent only when the displayed number changes.
        if (request.displayedSeconds != seconds) showCountdown(player, request, seconds);
    }

    private void showCountdown(Player player, ReturnRequest request, int seconds) {
        Messages messages = request.settings.messages();
        String subtitle = request.settings.options().cancelOnMove()
                ? "countdown-subtitle" : "countdown-subtitle-moving";
        // The title stays 25 ticks with no fade, just over the second before the next number
        // replaces it. The subtitle key depends on whether moving cancels.
        player.sendTitle(messages.text("countdown-title", "seconds", Integer.toString(seconds)),
                messages.text(subtitle, "seconds", Integer.toString(seconds)), 0, 25, 0);
        request.displayedSeconds = seconds;
    }

    private void beginReturn(Player player, ReturnRequest request) {
        if (!validateReturn(player, request)) return;
        UUID playerId = player.getUniqueId();
        Messages messages = request.settings.messages();
        // started is set before the task is stopped and the teleport issued. The teleport event
        // this causes is then not treated as a cancellation, and a late installTask cancels its
        // task.
        request.started = true;
        request.stopTask();
        platform.teleport(player, request.destination).whenComplete((success, failure) -> {
            // The stored location is removed only on success and only if it is still this one, so
            // a failed teleport keeps /back available.
            if (Boolean.TRUE.equals(success)) store.remove(playerId, request.location);
            release(playerId, request);
            if (failure != null) getLogger().log(Level.WARNING, "Return teleport failed for " + playerId, failure);
            // Feedback goes back through platform.player because the teleport future may complete
            // on another thread; nothing is sent if the player is gone.
            platform.player(player, () -> {
                messages.send(player, Boolean.TRUE.equals(success)
                        ? "teleport-success" : "teleport-failed");
                if (Boolean.TRUE.equals(success)) arrivalEffects(player, request.settings.options());
            }, () -> {});
        });
    }

    /**
     * Sound and particles are attempted separately. A failure of either is logged without
     * affecting the other or the completed return.
     */
    private void arrivalEffects(Player player, ReturnOptions options) {
        Location arrival = player.getLocation();
        if (options.soundEnabled()) {
            try {
                player.playSound(arrival, options.sound(), options.volume(), options.pitch());
            } catch (RuntimeException exception) {
                getLogger().log(Level.WARNING, "Could not play arrival sound", exception);
            }
        }
        if (options.particlesEnabled()) {
            try {
                // Particles spawn one block above the arrival point.
                player.spawnParticle(options.particle(), arrival.clone().add(0.0D, 1.0D, 0.0D),
                        options.particleCount(), 0.35D, 0.5D, 0.35D, 0.05D);
            } catch (RuntimeException exception) {
                getLogger().log(Level.WARNING, "Could not show arrival particles", exception);
            }
        }
    }

    private void fail(Player player, ReturnRequest request, Throwable failure) {
        Messages messages = request.settings.messages();
        // Messages are captured before release. If the request was already released, the failure
        // is dropped so no second message is sent.
        if (!release(player.getUniqueId(), request)) return;
        if (request.origin != null) player.resetTitle();
        getLogger().log(Level.WARNING, "Could not prepare return for " + player.getUniqueId(), failure);
        messages.send(player, "teleport-failed");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggests a subcommand only for the first argument, matching a case-insensitive prefix,
        // and only when the sender could run it.
        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            String prefix = args[0].toLowerCase(Locale.ROOT);
            if (sender instanceof Player && sender.hasPermission("back.use") && "info".startsWith(prefix)) {
                suggestions.add("info");
            }
            if ((sender instanceof ConsoleCommandSender || sender.hasPermission("back.reload"))
                    && "reload".startsWith(prefix)) {
                suggestions.add("reload");
            }
            return suggestions;
        }
        return List.of();
    }

    /**
     * Snapshot built by readSettings. Requests and confirmations compare it by identity to tell
     * whether a reload happened.
     */
    private record Settings(long lifetimeMillis, boolean protectDestination, boolean notifyDeath,
            boolean warningTitle, boolean deathTitle, ReturnOptions options, Messages messages) {}
    /**
     * createdAt is a nanoTime reading and is only compared against later nanoTime readings.
     */
    private record UnsafeConfirmation(DeathLocation location, long createdAt, Settings settings) {}

    /**
     * Mutable state of one return attempt. started is volatile because event handlers read it, and
     * task installation, stopping and finishing are synchronized so they cannot race.
     */
    private static final class ReturnRequest {
        private final DeathLocation location;
        private final Location destination;
        private final Settings settings;
        /**
         * True when the player repeated /back after an unsafe warning; every safety check for this
         * request is then skipped.
         */
        private final boolean confirmed;
        /**
         * Null until a countdown starts; it also marks that countdown titles are on screen and
         * need resetting on cancel.
         */
        private Location origin;
        private long countdownStart;
        private int displayedSeconds;
        private boolean finalCheck;
        private Runnable cancelTask;
        private boolean finished;
        private volatile boolean started;

        private ReturnRequest(DeathLocation location, Location destination, Settings settings, boolean confirmed) {
            this.location = location;
            this.destination = destination;
            this.settings = settings;
            this.confirmed = confirmed;
        }

        private synchronized void installTask(Runnable cancellation) {
            // A request that already finished or started cancels the new task straight away
            // instead of keeping it.
            if (finished || started) cancellation.run();
            else cancelTask = cancellation;
        }

        private synchronized void stopTask() {
            if (cancelTask != null) {
                cancelTask.run();
                cancelTask = null;
            }
        }

        private synchronized void finish() {
            // Set under the same lock as installTask, so a task installed after release is
            // cancelled at once.
            finished = true;
            stopTask();
        }
    }
}
