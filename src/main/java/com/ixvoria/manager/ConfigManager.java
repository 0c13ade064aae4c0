/*
 * Reads config.yml and caches the AFK interval, shards per interval, shard format, the enable-papi
 * flag and the AFK location in fields, which the getters return without touching the file. The
 * constructor loads at once; saveAfkLocation writes to disk and updates the cache, while
 * getConfigString reads the live configuration.
 */
package com.ixvoria.manager;

import com.ixvoria.IxvoRiaPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final IxvoRiaPlugin plugin;

    // Cached Configs
    private int afkInterval;
    private int shardsPerInterval;
    private String shardFormat;
    private boolean enablePapi;
    private Location afkLocation;

    public ConfigManager(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    /**
     * saveDefaultConfig writes the bundled file only if none exists. A stored shard-balance
     * message containing "&d" is replaced by a fixed message and saved, and the config is reloaded
     * again so the cached values come from the saved file. Missing keys use the literal defaults,
     * e.g. afk-interval 60.
     */
    public void loadConfig() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        if (plugin.getConfig().getString("messages.shard-balance", "").contains("&d")) {
            plugin.getConfig().set("messages.shard-balance", "&7You currently have &5%shards% &7shards.");
            plugin.saveConfig();
        }
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        this.afkInterval = config.getInt("afk-interval", 60);
        this.shardsPerInterval = config.getInt("shards-per-interval", 1);
        this.shardFormat = config.getString("shard-format", "&5Purple Shard(s)");
        this.enablePapi = config.getBoolean("enable-papi", true);

        loadAfkLocation(config);
    }

    /**
     * An unknown world name keeps the stored coordinates but uses the first loaded world; a
     * missing section uses that world's spawn instead.
     */
    private void loadAfkLocation(FileConfiguration config) {
        ConfigurationSection locSection = config.getConfigurationSection("afk-location");
        if (locSection != null) {
            String worldName = locSection.getString("world", "world");
            World world = Bukkit.getWorld(worldName);
            if (world == null) {
                plugin.getLogger().warning("AFK World '" + worldName + "' not found! Fallback to first world.");
                world = Bukkit.getWorlds().get(0);
            }
            double x = locSection.getDouble("x", 0.5);
            double y = locSection.getDouble("y", 64.0);
            double z = locSection.getDouble("z", 0.5);
            float yaw = (float) locSection.getDouble("yaw", 0.0);
            float pitch = (float) locSection.getDouble("pitch", 0.0);
            this.afkLocation = new Location(world, x, y, z, yaw, pitch);
        } else {
            plugin.getLogger().warning("AFK Location section missing in config.yml! Fallback to spawn.");
            this.afkLocation = Bukkit.getWorlds().get(0).getSpawnLocation();
        }
    }

    /**
     * Writes under the same keys loadAfkLocation reads, then updates the cache so getAfkLocation
     * changes without a reload. The location must have a world.
     */
    public void saveAfkLocation(Location location) {
        FileConfiguration config = plugin.getConfig();
        String path = "afk-location";
        config.set(path + ".world", location.getWorld().getName());
        config.set(path + ".x", location.getX());
        config.set(path + ".y", location.getY());
        config.set(path + ".z", location.getZ());
        config.set(path + ".yaw", location.getYaw());
        config.set(path + ".pitch", location.getPitch());
        plugin.saveConfig();
        this.afkLocation = location;
    }

    /**
     * Reads the in-memory configuration directly rather than a cached field.
     */
    public String getConfigString(String path, String def) {
        return plugin.getConfig().getString(path, def);
    }

    public int getAfkInterval() { return afkInterval; }
    public int getShardsPerInterval() { return shardsPerInterval; }
    public String getShardFormat() { return shardFormat; }
    public boolean isEnablePapi() { return enablePapi; }
    public Location getAfkLocation() { return afkLocation; }
}
