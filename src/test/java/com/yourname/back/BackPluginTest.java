/*
 * Each test starts a fresh server on an empty folder, loads the plugin and joins Steve with only
 * back.use, then drives it with commands, player actions and ticks. Every chat, title, sound,
 * teleport and particle line the server prints lands in the one list that server.lines() returns,
 * which the assertions compare against. dieAt clears that list, so settings are changed before a
 * death and the checks see only what follows it. configure edits config.yml and reloads through
 * the console, while write alone leaves the change for the next start.
 */
package com.yourname.back;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plugin through the stand-in server, as typed lines of the start command would. */
class BackPluginTest {
    /**
     * The destination prints with one decimal, as world 10.0 64.0 10.0, because dieAt places Steve
     * on the whole-number corner of block 10, 64, 10 rather than its centre.
     */
    private static final String ARRIVED = "[Steve] teleported to world 10.0 64.0 10.0";
    /**
     * Fifteen seconds is the window in which a second /back still goes to a destination judged
     * dangerous.
     */
    private static final String UNSAFE = "[Steve] chat: Your death location looks dangerous. Use /back again within 15 seconds to go anyway.";

    /**
     * JUnit gives each test its own empty folder, so both files are written from the bundled
     * copies and no saved death carries over between tests.
     */
    @TempDir
    Path folder;
    private Server server;
    private Player steve;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        server.load();
        steve = server.join("Steve", "back.use");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * The new server uses the same folder, so files left there by the stopped plugin are read
     * again at start.
     */
    private void restart() throws Exception {
        server.stop();
        start();
    }

    /** Sets one value in config.yml as an admin would, then reloads it from the console. */
    private void configure(String path, Object value) throws Exception {
        write(path, value);
        server.dispatch(server.getConsoleSender(), "back reload");
    }

    private void write(String path, Object value) throws Exception {
        File file = folder.resolve("plugins/Back/config.yml").toFile();
        YamlConfiguration config = new YamlConfiguration();
        config.load(file);
        config.set(path, value);
        config.save(file);
    }

    private void dieAt(int x, int y, int z) throws Exception {
        steve.move(x + 0.0, y, z + 0.0);
        steve.die();
        steve.respawn();
        // Two ticks let the respawn notice, which is scheduled rather than sent during respawn,
        // appear before the list is cleared.
        server.tick(2);
        server.lines().clear();
    }

    /**
     * Returns the live list rather than a copy, so lines printed by later calls also show up in
     * it.
     */
    private List<String> back(String command, int ticks) throws Exception {
        server.dispatch(steve, command);
        server.tick(ticks);
        return server.lines();
    }

    @Test
    void startWritesBothFilesAndRegistersBack() {
        assertTrue(Files.exists(folder.resolve("plugins/Back/config.yml")));
        assertTrue(Files.exists(folder.resolve("plugins/Back/messages.yml")));
        server.dispatch(server.getConsoleSender(), "back");
        assertEquals(List.of("[console] Only players can use /back."), server.lines());
    }

    @Test
    void badValueAtStartIsWarnedAboutAndFallsBack() throws Exception {
        List<String> warnings = new ArrayList<>();
        // Collects the message of each record logged under the name Back while the plugin
        // restarts.
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { warnings.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger logger = Logger.getLogger("Back");
        logger.addHandler(handler);
        // Zero seconds is invalid; it is written without a reload so the check happens when the
        // plugin starts.
        write("countdown.seconds", 0);
        try {
            restart();
        } finally {
            // Removed in finally because the logger is global to the JVM and would otherwise keep
            // collecting in later tests.
            logger.removeHandler(handler);
        }
        assertTrue(warnings.contains("Invalid countdown.seconds; using 3"), warnings.toString());
        dieAt(10, 64, 10);
        assertTrue(back("back", 3).contains("[Steve] title: Returning in 3 | Do not move"));
    }

    @Test
    void deathThenBackWithoutCountdownReachesTheSpot() throws Exception {
        configure("countdown.enabled", false);
        dieAt(10, 64, 10);
        assertEquals(List.of(ARRIVED, "[Steve] chat: You returned to your death location.",
                "[Steve] sound: minecraft:entity.enderman.teleport volume 1.0 pitch 1.0"), back("back", 3));
        server.lines().clear();
        // The location is used up by the return, and a refusal needs no ticks.
        assertEquals(List.of("[Steve] chat: You have no death location to return to."), back("back", 0));
    }

    @Test
    void countdownShowsTitlesThenArrivesAndMovingCancels() throws Exception {
        configure("countdown.seconds", 1);
        configure("arrival-particles.enabled", true);
        dieAt(10, 64, 10);
        // 25 ticks of 50 ms span 1.25 s, enough for the one-second countdown to finish.
        List<String> lines = back("back", 25);
        assertEquals("[Steve] title: Returning in 1 | Do not move", lines.get(0));
        assertTrue(lines.contains(ARRIVED));
        assertTrue(lines.contains("[Steve] particles: 30 PORTAL at world 10.0 65.0 10.0"));

        dieAt(10, 64, 10);
        back("back", 2);
        steve.move(11, 64, 10);
        // back info here only serves to let 25 ticks pass; the cancellation title shows instead of
        // an arrival.
        assertTrue(back("back info", 25).contains("[Steve] title: Return cancelled | You moved"));
        assertFalse(server.lines().contains(ARRIVED));
    }

    @Test
    void anotherTeleportDeathOrLeavingCancelsTheCountdown() throws Exception {
        configure("countdown.seconds", 1);
        // Three ways to interrupt a running countdown: a teleport with no cause, a death, and
        // leaving the server.
        for (Runnable cancel : List.<Runnable>of(() -> steve.teleport(server.getSpawn(), null), steve::die, steve::quit)) {
            dieAt(10, 64, 10);
            back("back", 2);
            cancel.run();
            assertFalse(back("back info", 25).contains(ARRIVED));
            assertTrue(server.lines().contains("[Steve] title reset"));
            // The quit round leaves Steve offline, so he rejoins with back.use.
            if (!steve.isOnline()) steve = server.join("Steve", "back.use");
        }
    }

    @Test
    void refusalsEachAnswerWithTheirMessage() throws Exception {
        Player alex = server.join("Alex");
        server.dispatch(alex, "back");
        // Steve has not died yet; ticks stay at zero throughout, so no scheduled output such as
        // the respawn notice or the countdown title joins the list.
        back("back", 0);
        steve.move(10, 64, 10);
        steve.die();
        back("back", 0);
        steve.respawn();
        back("back extra", 0);
        // The first of these starts the default countdown, so the second is refused as already
        // returning.
        back("back", 0);
        back("back", 0);
        assertEquals(List.of("[Alex] chat: You do not have permission to use /back.",
                "[Steve] chat: You have no death location to return to.",
                "[Steve] chat: Respawn before you use /back.",
                "[Steve] chat: Usage: /back [info]",
                "[Steve] chat: You are already returning to your death location."), server.lines());
    }

    @Test
    void restartKeepsTheLocation() throws Exception {
        dieAt(10, 64, 10);
        // The death recorded before the restart is still there afterwards; the countdown is
        // switched off only after the restart so the arrival comes within three ticks.
        restart();
        configure("countdown.enabled", false);
        assertTrue(back("back", 3).contains(ARRIVED));
    }

    @Test
    void respawnNoticeInChatOrTitleAndNoneWhenOff() throws Exception {
        steve.die();
        steve.respawn();
        // Right after respawn nothing is printed; the notice waits for a tick.
        assertEquals(List.of(), server.lines());
        server.tick(2);
        assertTrue(server.lines().get(0).matches(
                "\\[Steve] chat: You died\\. Use /back within \\d+m \\d+s to return\\. \\[click: /back]"), server.lines().get(0));

        configure("death-notification-display", "title");
        configure("expiry-minutes", 0);
        dieAt(10, 64, 10);
        // A second death after dieAt yields exactly one title notice for the assertion to compare.
        steve.die();
        steve.respawn();
        server.tick(2);
        assertEquals(List.of("[Steve] title: You died | Use /back to return"), server.lines());

        configure("death-notification", false);
        dieAt(10, 64, 10);
        assertEquals(List.of(), server.lines());
    }

    @Test
    void infoShowsTheTimeRemainingOrNoExpiry() throws Exception {
        dieAt(10, 64, 10);
        assertTrue(back("back info", 0).get(0).matches(
                "\\[Steve] chat: Your death location expires in (19m 59s|20m 0s)\\."), server.lines().get(0));
        configure("expiry-minutes", 0);
        dieAt(10, 64, 10);
        assertEquals(List.of("[Steve] chat: Your death location does not expire."), back("back info", 0));
    }

    @Test
    void reloadTakesAValidChange() throws Exception {
        configure("countdown.enabled", false);
        assertEquals(List.of("[console] Back configuration reloaded."), server.lines());
        dieAt(10, 64, 10);
        assertEquals(ARRIVED, back("back", 3).get(0));
    }

    @Test
    void reloadRefusalsAndAnInvalidValueKeepTheRunningSettings() throws Exception {
        // Zero seconds fails the reload and the file keeps the zero, so the later reload by Op
        // fails the same way.
        configure("countdown.seconds", 0);
        server.dispatch(server.getConsoleSender(), "back reload now");
        server.dispatch(steve, "back reload");
        server.dispatch(server.join("Op", "back.reload"), "back reload");
        assertEquals(List.of("[console] Could not reload the configuration; the previous settings stay in force. See the console.",
                "[console] Usage: /back reload",
                "[Steve] chat: You do not have permission to use /back reload.",
                "[Op] chat: Could not reload the configuration; the previous settings stay in force. See the console."),
                server.lines());
        dieAt(10, 64, 10);
        assertTrue(back("back", 3).contains("[Steve] title: Returning in 3 | Do not move"));
    }

    @Test
    void tabCompletionFollowsPermissions() {
        assertEquals(List.of("info"), server.tabComplete(steve, "back I"));
        assertEquals(List.of("reload"), server.tabComplete(server.getConsoleSender(), "back"));
        assertEquals(List.of("info", "reload"), server.tabComplete(server.join("Op", "back.use", "back.reload"), "back"));
        assertEquals(List.of(), server.tabComplete(server.join("Alex"), "back"));
        assertEquals(List.of(), server.tabComplete(steve, "back info x"));
    }

    @Test
    void unsafeDestinationWarnsThenAReturnWithin15SecondsGoesAnyway() throws Exception {
        configure("countdown.enabled", false);
        // Lava in the feet block at the death spot makes the destination unsafe.
        server.getWorld().setType(10, 64, 10, Material.LAVA);
        dieAt(10, 64, 10);
        assertEquals(List.of(UNSAFE), back("back", 3));
        assertTrue(back("back", 3).contains(ARRIVED));

        configure("unsafe-warning-display", "title");
        dieAt(10, 64, 10);
        assertEquals(List.of("[Steve] title: Dangerous destination | Use /back again within 15 seconds to go anyway"),
                back("back", 3));

        configure("dangerous-location-protection", false);
        dieAt(10, 64, 10);
        assertEquals(ARRIVED, back("back", 3).get(0));
    }

    @Test
    void safetyRefusesStuckLavaVoidAndDeepWaterButNotSafeGround() throws Exception {
        configure("countdown.enabled", false);
        var world = server.getWorld();
        world.setType(20, 64, 0, Material.STONE);
        world.setType(21, 63, 0, Material.LAVA);
        for (int y = -64; y < 64; y++) world.setType(22, y, 0, Material.AIR);
        for (int y = 61; y <= 64; y++) world.setType(23, y, 0, Material.WATER);
        for (int y = 63; y <= 64; y++) world.setType(24, y, 0, Material.WATER);
        // Stuck in stone, lava below, void, four blocks of water; then two blocks of water and air over stone.
        for (int x = 20; x <= 25; x++) {
            dieAt(x, 64, 0);
            // Four blocks of water at x 23 fail and two at x 24 pass, so the default allowed depth
            // is at least two and below four.
            assertEquals(x < 24, back("back", 3).contains(UNSAFE), "x " + x);
        }
    }
}
