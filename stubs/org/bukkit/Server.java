// Stand-in for the Bukkit/Paper server, not the real API: a server with one world that loads the plugin named by plugin.yml on
// the classpath, runs its scheduler on the thread that made it, and, from main, reads typed lines.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit's Server, an interface the platform implements, this is a class a caller builds
 * directly, with one world, one plugin and a list of every printed line.
 */
public final class Server {
    private final Path folder;
    private final Thread primaryThread = Thread.currentThread();
    private final World world = new World("world");
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final RegionScheduler regionScheduler = new RegionScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final List<String> lines = new ArrayList<>();
    private JavaPlugin plugin;

    public Server(Path folder) {
        this.folder = folder;
        // Each new server replaces the one that Bukkit's static methods reach, whereas
        // Bukkit.setServer refuses a second server; a restart depends on this.
        Bukkit.setServer(this);
    }

    /** Creates the main class that plugin.yml names, registers its commands and enables it. */
    public JavaPlugin load() throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, (String) description.get("name"));
        Object listed = description.get("commands");
        if (listed instanceof Map<?, ?> entries) entries.keySet().forEach(name -> commands.put((String) name, new PluginCommand()));
        plugin.setEnabled(true);
        return plugin;
    }

    public void stop() {
        pluginManager.disablePlugin(plugin);
    }

    public Path getFolder() {
        return folder;
    }

    public World getWorld() {
        return world;
    }

    public World getWorld(UUID id) {
        return world.getUID().equals(id) ? world : null;
    }

    public Location getSpawn() {
        return new Location(world, 0.5, 64, 0.5, 0, 0);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public RegionScheduler getRegionScheduler() {
        return regionScheduler;
    }

    public boolean isPrimaryThread() {
        // The primary thread is whichever thread built this server, not a dedicated server thread.
        return Thread.currentThread() == primaryThread;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Player join(String name, String... permissions) {
        Player player = new Player(this, name, getSpawn(), Set.of(permissions));
        players.put(name, player);
        return player;
    }

    /** Runs a command line such as "back info"; a leading slash is dropped. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = words(line);
        PluginCommand command = command(words[0]);
        if (command == null) print("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completes the argument after the last word, or the first one when only the label is given. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = words(line);
        String[] args = words.length == 1 ? new String[] {""} : Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = command(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], args);
    }

    private static String[] words(String line) {
        return line.replaceFirst("^/", "").trim().split("\\s+");
    }

    /** The commands of a plugin that is not enabled are unknown, as on a server. */
    private PluginCommand command(String label) {
        return plugin.isEnabled() ? commands.get(label.toLowerCase(Locale.ROOT)) : null;
    }

    /** Lets ticks pass 50 ms apart, as on a running server. */
    public void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            Thread.sleep(50);
            scheduler.tick();
        }
    }

    /** Prints a line without its colour codes, and keeps it for tests. */
    public void print(String line) {
        String plain = line.replaceAll("\u00a7.", "");
        lines.add(plain);
        System.out.println(plain);
    }

    public List<String> lines() {
        return lines;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
        Server server = new Server(Path.of("").toAbsolutePath());
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (line.isBlank()) continue;
            try {
                server.type(line.trim().split("\\s+"));
            } catch (RuntimeException exception) {
                server.print("Cannot run '" + line.trim() + "': " + exception);
            }
        }
        server.stop();
    }

    private void type(String[] words) throws InterruptedException {
        String rest = String.join(" ", Arrays.copyOfRange(words, Math.min(2, words.length), words.length));
        switch (words[0]) {
            case "join" -> join(words[1], Arrays.copyOfRange(words, 2, words.length));
            case "as" -> dispatch(player(words[1]), rest);
            case "back" -> dispatch(console, String.join(" ", words));
            case "tab" -> print("completions: " + tabComplete(words[1].equals("console") ? console : player(words[1]), rest));
            case "die" -> player(words[1]).die();
            case "respawn" -> player(words[1]).respawn();
            case "move" -> player(words[1]).move(number(words[2]), number(words[3]), number(words[4]));
            case "tp" -> player(words[1]).teleport(new Location(world, number(words[2]), number(words[3]),
                    number(words[4]), 0, 0), PlayerTeleportEvent.TeleportCause.COMMAND);
            case "block" -> world.setType((int) number(words[1]), (int) number(words[2]), (int) number(words[3]),
                    Material.valueOf(words[4].toUpperCase(Locale.ROOT)));
            case "wait" -> tick(Integer.parseInt(words[1]));
            case "quit" -> {
                player(words[1]).quit();
                players.remove(words[1]);
            }
            default -> print("Unknown line; try join, as, back, tab, die, respawn, move, tp, block, wait, quit or stop");
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private static double number(String word) {
        return Double.parseDouble(word);
    }
}
