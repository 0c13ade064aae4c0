// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: worlds, players, commands, plug-ins and the scheduler. It runs in a folder, which is
 * its world container and holds plugins/. Every line it shows goes to one output.
 */
public class Server {

    private final File root;
    private final Consumer<String> out;
    private final Logger logger;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final Map<String, Location> quitLocations = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ItemFactory itemFactory = new ItemFactory();
    private final ConsoleCommandSender console;

    /**
     * Bukkit's Server is an interface; this class is the server itself, and its constructor
     * installs it through Bukkit.setServer.
     */
    public Server(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        this.logger = createLogger(null);
        this.console = new ConsoleCommandSender(out);
        Bukkit.setServer(this);
        pluginManager.addPlugin(new PlaceholderAPIPlugin());
        createWorld(new WorldCreator("world"));
    }

    public void print(String line) {
        out.accept(line);
    }

    /** A logger whose records are printed as "[LEVEL] [name] message". */
    public Logger createLogger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                StringWriter text = new StringWriter();
                text.append('[').append(r.getLevel().getName()).append("] ");
                if (name != null) text.append('[').append(name).append("] ");
                text.append(r.getMessage());
                if (r.getThrown() != null) {
                    text.append(": ");
                    r.getThrown().printStackTrace(new PrintWriter(text));
                }
                print(text.toString().strip());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    public Logger getLogger() { return logger; }
    public File getWorldContainer() { return root; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ItemFactory getItemFactory() { return itemFactory; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    // --- plug-ins ---

    /** Loads every jar in the folder; each jar names its main class and commands in plugin.yml. */
    public void loadPlugins(File folder) {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Jars load in file-name order; the real server orders plug-ins by their declared
        // dependencies.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
                URL yml = loader.findResource("plugin.yml");
                if (yml == null) throw new IllegalArgumentException("no plugin.yml");
                loadPlugin(yml, loader);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
    }

    public JavaPlugin loadPlugin(URL pluginYml, ClassLoader loader) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        try (InputStream in = pluginYml.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            yml.load(reader);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(new File(root, "plugins"), description.getName()), loader);
        ConfigurationSection cmds = description.getCommands();
        if (cmds != null) {
            for (String name : cmds.getKeys(false)) {
                // Commands register under lowercased names only, without the aliases and
                // plug-in-name prefix the real server adds.
                commands.put(name.toLowerCase(), new PluginCommand(name, plugin, cmds.getString(name + ".usage")));
            }
        }
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    /** A plug-in whose onEnable throws is disabled again, as on the real server. */
    public void enablePlugins() {
        for (Plugin p : pluginManager.getPlugins()) {
            if (!(p instanceof JavaPlugin plugin) || plugin.isEnabled()) continue;
            logger.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(true);
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
                disable(plugin);
            }
        }
    }

    private void disable(JavaPlugin plugin) {
        try {
            plugin.setEnabled(false);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
    }

    /** Disables the plug-ins, last enabled first. */
    public void stop() {
        // Only plug-ins are disabled here; the real shutdown also saves the worlds.
        List<Plugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        for (Plugin p : plugins) {
            if (p instanceof JavaPlugin plugin && plugin.isEnabled()) {
                logger.info("Disabling " + plugin.getName());
                disable(plugin);
            }
        }
        online.values().forEach(Player::runConnectionTasks);
    }

    public void tick() {
        scheduler.tick();
    }

    // --- commands ---

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** The words after the command, the last one possibly empty, as the client sends them. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) return new ArrayList<>();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // --- worlds ---

    public World createWorld(WorldCreator creator) {
        // A new World is built even if its folder already holds a level.dat; the real server loads
        // the saved world from it.
        World world = worlds.get(creator.name());
        if (world != null) return world;
        File folder = new File(root, creator.name());
        folder.mkdirs();
        world = new World(this, creator.name(), folder, creator.environment());
        worlds.put(world.getName(), world);
        pluginManager.callEvent(new WorldInitEvent(world));
        pluginManager.callEvent(new WorldLoadEvent(world));
        return world;
    }

    /** The default world and a world with players in it stay loaded. */
    public boolean unloadWorld(World world, boolean save) {
        // No WorldUnloadEvent is called here, unlike the real server.
        if (getWorlds().get(0) == world || !world.getPlayers().isEmpty()) return false;
        if (save) world.save();
        return worlds.remove(world.getName(), world);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public Inventory createInventory(Object owner, int size, String title) {
        // The owner argument is ignored; in Bukkit the created inventory reports it as its holder.
        return new Inventory(size, title);
    }

    // --- players ---

    /** A player who has been here before comes back where they quit, if that world is loaded. */
    public Player join(String name) {
        // Quit locations and ops live only in this Server's memory, so after a restart everyone
        // starts at the default world's spawn without op; the real server keeps both on disk.
        Location at = quitLocations.get(name);
        if (at == null || !worlds.containsValue(at.getWorld())) at = getWorlds().get(0).getSpawnLocation();
        Player player = new Player(this, name, at);
        player.setOp(ops.contains(name));
        online.put(name, player);
        knownNames.put(player.getUniqueId(), name);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getName());
        player.setOnline(false);
        quitLocations.put(player.getName(), player.getLocation());
        player.runConnectionTasks();
    }

    public void setOp(String name) {
        ops.add(name);
        Player player = online.get(name);
        if (player != null) player.setOp(true);
    }

    public List<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public Player getPlayer(UUID uuid) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** The exact name first, else the first online player whose name starts with it. */
    public Player getPlayer(String name) {
        // Among prefix matches the one that joined first wins; Bukkit picks the one whose name
        // length is closest.
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
                .orElse(online.values().stream().filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase())).findFirst().orElse(null));
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        if (player != null) return player;
        // Names are known only for players who joined this Server, else null; the real server also
        // looks them up in its saved user cache.
        String name = knownNames.get(uuid);
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public UUID getUniqueId() {
                return uuid;
            }
        };
    }
}
