/*
 * Stores the plugin's state in one YAML file, data.yml, in the plugin's data folder. It holds
 * per-player shard balances, custom shard gains, saved return locations, AFK timers and kill
 * counts, along with global settings and numbered AFK destinations, each either a whole world or a
 * bounded zone. The constructor loads the file, fills in missing kill-shard defaults, converts
 * older layouts into the afk-destinations section, then registers AFK world folders it finds
 * loaded or on disk. Every method shares the dataConfig field. Setters change it in memory and
 * then rewrite the whole file, while getters read only memory.
 */
package com.ixvoria.manager;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.models.AFKDestination;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {

    private final IxvoRiaPlugin plugin;
    /**
     * Both fields are assigned by createDataFile. reloadData later replaces dataConfig with a new
     * object, so a reference obtained earlier from getDataConfig keeps pointing at the old data.
     */
    private File dataFile;
    private FileConfiguration dataConfig;

    /**
     * createDataFile must run first because every later step reads dataConfig. Migration runs
     * before the scan, so legacy zones take indices after the destinations already in the file
     * rather than after newly discovered worlds.
     */
    public DataManager(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
        createDataFile();
        initializeDefaults();
        migrateLegacyData();
        scanAndRegisterWorlds();
    }

    /**
     * Only keys that are absent are written, so values an admin has changed survive restarts, and
     * the file is saved only if at least one key was added. These values match the fallbacks used
     * by the matching getters.
     */
    private void initializeDefaults() {
        boolean changed = false;
        
        if (!dataConfig.contains("settings.kill-shards-enabled")) {
            dataConfig.set("settings.kill-shards-enabled", true);
            changed = true;
        }
        if (!dataConfig.contains("settings.kill-shards-amount")) {
            dataConfig.set("settings.kill-shards-amount", 10);
            changed = true;
        }
        if (!dataConfig.contains("settings.kill-shards-kills")) {
            dataConfig.set("settings.kill-shards-kills", 1);
            changed = true;
        }

        if (changed) {
            saveData();
            plugin.getLogger().info("[DataManager] Defaults initialized.");
        }
    }

    private void migrateLegacyData() {
        boolean migrated = false;
        
        // The legacy world becomes WORLD destination 1 if either the old flag is set or a folder
        // named afk_zone_world exists in the world container, and index 1 is still free. Setting
        // the flag to null removes the key.
        boolean hasOldFlag = dataConfig.getBoolean("settings.afk-world-created", false);
        File legacyWorldFolder = new File(org.bukkit.Bukkit.getServer().getWorldContainer(), "afk_zone_world");
        
        if ((hasOldFlag || legacyWorldFolder.exists()) && !dataConfig.contains("afk-destinations.1")) {
            dataConfig.set("afk-destinations.1.type", "WORLD");
            dataConfig.set("afk-destinations.1.world-name", "afk_zone_world");
            dataConfig.set("settings.afk-world-created", null);
            migrated = true;
            plugin.getLogger().info("[DataManager] Migrated legacy afk_zone_world to destination index 1.");
        }
        
        // Each old zone becomes a ZONE destination at consecutive indices after the highest
        // numeric index present. For example, with destinations 1 and 3 the zones land at 4 and 5.
        // half-width values map to neg-x/neg-z and half-length values to pos-x/pos-z. No y extents
        // are written, so getDestination reads 0 for both. The whole afk-zones section is removed
        // even if no entry in it was readable.
        if (dataConfig.contains("afk-zones")) {
            int nextIndex = getNextDestinationIndex();
            org.bukkit.configuration.ConfigurationSection zonesSection = dataConfig.getConfigurationSection("afk-zones");
            if (zonesSection != null) {
                for (String key : zonesSection.getKeys(false)) {
                    org.bukkit.configuration.ConfigurationSection zoneData = zonesSection.getConfigurationSection(key);
                    if (zoneData != null) {
                        String path = "afk-destinations." + nextIndex;
                        dataConfig.set(path + ".type", "ZONE");
                        dataConfig.set(path + ".world", zoneData.getString("world"));
                        dataConfig.set(path + ".x", zoneData.getDouble("x"));
                        dataConfig.set(path + ".y", zoneData.getDouble("y"));
                        dataConfig.set(path + ".z", zoneData.getDouble("z"));
                        dataConfig.set(path + ".yaw", zoneData.getDouble("yaw"));
                        dataConfig.set(path + ".pitch", zoneData.getDouble("pitch"));
                        dataConfig.set(path + ".neg-x", zoneData.getInt("half-width-x"));
                        dataConfig.set(path + ".neg-z", zoneData.getInt("half-width-z"));
                        dataConfig.set(path + ".pos-x", zoneData.getInt("half-length-x"));
                        dataConfig.set(path + ".pos-z", zoneData.getInt("half-length-z"));
                        nextIndex++;
                        migrated = true;
                    }
                }
            }
            dataConfig.set("afk-zones", null);
            plugin.getLogger().info("[DataManager] Migrated legacy AFK zones to unified destinations.");
        }
        
        if (migrated) {
            saveData();
        }
    }

    /**
     * Registers AFK worlds in two passes: loaded worlds first, then directories listed from the
     * world container, the working directory, the default world's parent folder and the default
     * world folder itself. Names of the form afk_world_N register at index N, and afk_zone_world
     * claims index 1. An index that is already present is never overwritten. The returned text
     * uses & colour codes. found counts every matching name, so a world seen both loaded and on
     * disk is counted twice, while added counts only new entries.
     */
    public String scanAndRegisterWorlds() {
        File container = org.bukkit.Bukkit.getWorldContainer();
        File currentDir = new File(".");
        List<File> toScan = new ArrayList<>();
        
        if (container.listFiles() != null) {
            toScan.addAll(Arrays.asList(container.listFiles()));
        }
        if (currentDir.listFiles() != null && !currentDir.equals(container)) {
            toScan.addAll(Arrays.asList(currentDir.listFiles()));
        }
        
        // The first loaded world is treated as the default one, so at least one world must be
        // loaded when this runs.
        org.bukkit.World defaultWorld = org.bukkit.Bukkit.getWorlds().get(0);
        File worldParent = defaultWorld.getWorldFolder().getParentFile();
        if (worldParent != null && worldParent.listFiles() != null && !worldParent.equals(container) && !worldParent.equals(currentDir)) {
            toScan.addAll(Arrays.asList(worldParent.listFiles()));
        }
        File insideWorld = defaultWorld.getWorldFolder();
        if (insideWorld != null && insideWorld.listFiles() != null && !insideWorld.equals(container) && !insideWorld.equals(currentDir)) {
            toScan.addAll(Arrays.asList(insideWorld.listFiles()));
        }
        
        boolean changed = false;
        int found = 0;
        int added = 0;
        
        for (org.bukkit.World w : org.bukkit.Bukkit.getWorlds()) {
            String name = w.getName();
            if (name.startsWith("afk_world_")) {
                found++;
                // The suffix after the prefix is the index, so "afk_world_3" gives index 3. A
                // non-numeric suffix such as "afk_world_x" is skipped without an entry but has
                // already been counted in found.
                String numStr = name.substring("afk_world_".length());
                try {
                    int index = Integer.parseInt(numStr);
                    String path = "afk-destinations." + index;
                    if (!dataConfig.contains(path)) {
                        dataConfig.set(path + ".type", "WORLD");
                        dataConfig.set(path + ".world-name", name);
                        changed = true;
                        added++;
                        plugin.getLogger().info("[DataManager] Auto-discovered loaded AFK world: " + name);
                    }
                } catch (NumberFormatException ignored) {}
            } else if (name.equals("afk_zone_world")) {
                found++;
                if (!dataConfig.contains("afk-destinations.1")) {
                    dataConfig.set("afk-destinations.1.type", "WORLD");
                    dataConfig.set("afk-destinations.1.world-name", name);
                    changed = true;
                    added++;
                    plugin.getLogger().info("[DataManager] Auto-discovered loaded legacy AFK world: " + name);
                }
            }
        }
        
        // The same folder name can come from several scanned directories. Only the first
        // registers; later copies fail the contains check but still raise found.
        for (File f : toScan) {
            if (!f.isDirectory()) continue;
            String name = f.getName();
            if (name.startsWith("afk_world_")) {
                found++;
                String numStr = name.substring("afk_world_".length());
                try {
                    int index = Integer.parseInt(numStr);
                    String path = "afk-destinations." + index;
                    if (!dataConfig.contains(path)) {
                        dataConfig.set(path + ".type", "WORLD");
                        dataConfig.set(path + ".world-name", name);
                        changed = true;
                        added++;
                        plugin.getLogger().info("[DataManager] Auto-discovered unloaded AFK world: " + name);
                    }
                } catch (NumberFormatException ignored) {}
            } else if (name.equals("afk_zone_world")) {
                found++;
                if (!dataConfig.contains("afk-destinations.1")) {
                    dataConfig.set("afk-destinations.1.type", "WORLD");
                    dataConfig.set("afk-destinations.1.world-name", name);
                    changed = true;
                    added++;
                    plugin.getLogger().info("[DataManager] Auto-discovered unloaded legacy AFK world: " + name);
                }
            }
        }
        
        if (changed) {
            saveData();
        }
        return "&7Scanned directories. Found: &5" + found + "&7, Added: &a" + added;
    }

    /**
     * If creating the file fails, the error is logged and loading still proceeds on the same path.
     */
    private void createDataFile() {
        dataFile = new File(plugin.getDataFolder(), "data.yml");
        
        if (!dataFile.exists()) {
            dataFile.getParentFile().mkdirs();
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create data.yml!");
                e.printStackTrace();
            }
        }
        
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * Rewrites the entire configuration on the calling thread. Since every setter calls this, each
     * single change costs a full file write.
     */
    public void saveData() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data.yml!");
            e.printStackTrace();
        }
    }

    /**
     * Discards any in-memory changes not yet saved and replaces them with what is on disk.
     */
    public void reloadData() {
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public FileConfiguration getDataConfig() {
        return dataConfig;
    }

    /**
     * Player data is keyed by the UUID's string form under players. A player with no entry has 0
     * shards.
     */
    public int getShards(UUID uuid) {
        return dataConfig.getInt("players." + uuid.toString() + ".shards", 0);
    }

    public void setShards(UUID uuid, int amount) {
        dataConfig.set("players." + uuid.toString() + ".shards", amount);
        saveData();
    }

    /**
     * Read-modify-write through getShards and setShards using plain int addition. A negative
     * amount lowers the balance without the zero floor that removeShards applies.
     */
    public void addShards(UUID uuid, int amount) {
        int current = getShards(uuid);
        setShards(uuid, current + amount);
    }

    /**
     * The balance is clamped at zero: with 5 shards, removing 8 stores 0 rather than -3.
     */
    public void removeShards(UUID uuid, int amount) {
        int current = getShards(uuid);
        setShards(uuid, Math.max(0, current - amount));
    }

    /**
     * -1 means no custom gain. The contains check separates an unset key from a stored value, but
     * a stored -1 looks the same as none.
     */
    public int getCustomShardsGain(UUID uuid) {
        String path = "players." + uuid.toString() + ".custom-shards-gain";
        if (!dataConfig.contains(path)) return -1;
        return dataConfig.getInt(path, -1);
    }

    public void setCustomShardsGain(UUID uuid, int amount) {
        dataConfig.set("players." + uuid.toString() + ".custom-shards-gain", amount);
        saveData();
    }

    public void removeCustomShardsGain(UUID uuid) {
        dataConfig.set("players." + uuid.toString() + ".custom-shards-gain", null);
        saveData();
    }

    /**
     * Only players that have a custom-shards-gain key are returned. Player keys that do not parse
     * as UUIDs are skipped.
     */
    public List<UUID> getAllCustomShardsGainPlayers() {
        List<UUID> list = new ArrayList<>();
        if (!dataConfig.contains("players")) return list;
        for (String key : dataConfig.getConfigurationSection("players").getKeys(false)) {
            String path = "players." + key + ".custom-shards-gain";
            if (dataConfig.contains(path)) {
                try {
                    list.add(UUID.fromString(key));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        return list;
    }

    /**
     * The world is stored by name together with raw coordinates and rotation, so loc must have a
     * non-null world.
     */
    public void savePreviousLocation(UUID uuid, Location loc) {
        String path = "players." + uuid.toString() + ".previous-location";
        dataConfig.set(path + ".world", loc.getWorld().getName());
        dataConfig.set(path + ".x", loc.getX());
        dataConfig.set(path + ".y", loc.getY());
        dataConfig.set(path + ".z", loc.getZ());
        dataConfig.set(path + ".yaw", loc.getYaw());
        dataConfig.set(path + ".pitch", loc.getPitch());
        saveData();
    }

    /**
     * Returns null when there is no entry, no world name, or the named world is not currently
     * loaded. Yaw and pitch are read as doubles and narrowed back to float.
     */
    public Location getPreviousLocation(UUID uuid) {
        String path = "players." + uuid.toString() + ".previous-location";
        if (!dataConfig.contains(path)) return null;
        String worldName = dataConfig.getString(path + ".world");
        if (worldName == null) return null;
        org.bukkit.World world = org.bukkit.Bukkit.getWorld(worldName);
        if (world == null) return null;
        double x = dataConfig.getDouble(path + ".x");
        double y = dataConfig.getDouble(path + ".y");
        double z = dataConfig.getDouble(path + ".z");
        float yaw = (float) dataConfig.getDouble(path + ".yaw");
        float pitch = (float) dataConfig.getDouble(path + ".pitch");
        return new Location(world, x, y, z, yaw, pitch);
    }

    public void clearPreviousLocation(UUID uuid) {
        dataConfig.set("players." + uuid.toString() + ".previous-location", null);
        saveData();
    }

    /**
     * getAfkTimer returns 0 for a missing key, so a stored 0 and no timer at all read the same.
     */
    public void saveAfkTimer(UUID uuid, int seconds) {
        dataConfig.set("players." + uuid.toString() + ".afk-timer", seconds);
        saveData();
    }

    public int getAfkTimer(UUID uuid) {
        return dataConfig.getInt("players." + uuid.toString() + ".afk-timer", 0);
    }

    public void clearAfkTimer(UUID uuid) {
        dataConfig.set("players." + uuid.toString() + ".afk-timer", null);
        saveData();
    }

    /**
     * Unset means entry is allowed. initializeDefaults does not write this key, so the default
     * lives only here.
     */
    public boolean isEntryEnabled() {
        return dataConfig.getBoolean("settings.entry-enabled", true);
    }

    public void setEntryEnabled(boolean enabled) {
        dataConfig.set("settings.entry-enabled", enabled);
        saveData();
    }

    /**
     * The toggle sits beside the destination's other fields, and unset means enabled. Setting it
     * for an index with no destination creates a section that has no type, which getDestination
     * rejects.
     */
    public boolean getDestinationToggle(int index) {
        String path = "afk-destinations." + index + ".enabled";
        return dataConfig.getBoolean(path, true);
    }

    public void setDestinationToggle(int index, boolean enabled) {
        dataConfig.set("afk-destinations." + index + ".enabled", enabled);
        saveData();
    }

    /**
     * Returns the highest numeric key plus one, so gaps are not reused: keys 1, 2 and 5 give 6,
     * and no keys give 1. Non-numeric keys are ignored.
     */
    public int getNextDestinationIndex() {
        int max = 0;
        if (dataConfig.contains("afk-destinations")) {
            for (String key : dataConfig.getConfigurationSection("afk-destinations").getKeys(false)) {
                try {
                    int i = Integer.parseInt(key);
                    if (i > max) max = i;
                } catch (NumberFormatException ignored) {}
            }
        }
        return max + 1;
    }

    /**
     * A WORLD entry needs no loaded world, and its name may be null. A ZONE entry resolves its
     * world by name now, falls back to "world" when the name is missing, and yields null if that
     * world is not loaded. Missing extents read as 0. Any other type yields null.
     */
    public AFKDestination getDestination(int index) {
        String path = "afk-destinations." + index;
        if (!dataConfig.contains(path)) return null;
        String typeStr = dataConfig.getString(path + ".type");
        if (typeStr == null) return null;
        
        if (typeStr.equalsIgnoreCase("WORLD")) {
            String wName = dataConfig.getString(path + ".world-name");
            return new AFKDestination(index, wName);
        } else if (typeStr.equalsIgnoreCase("ZONE")) {
            String worldName = dataConfig.getString(path + ".world");
            org.bukkit.World world = org.bukkit.Bukkit.getWorld(worldName != null ? worldName : "world");
            if (world == null) return null;
            double x = dataConfig.getDouble(path + ".x");
            double y = dataConfig.getDouble(path + ".y");
            double z = dataConfig.getDouble(path + ".z");
            float yaw = (float) dataConfig.getDouble(path + ".yaw");
            float pitch = (float) dataConfig.getDouble(path + ".pitch");
            int nx = dataConfig.getInt(path + ".neg-x");
            int px = dataConfig.getInt(path + ".pos-x");
            int ny = dataConfig.getInt(path + ".neg-y");
            int py = dataConfig.getInt(path + ".pos-y");
            int nz = dataConfig.getInt(path + ".neg-z");
            int pz = dataConfig.getInt(path + ".pos-z");
            Location loc = new Location(world, x, y, z, yaw, pitch);
            return new AFKDestination(index, loc, nx, px, ny, py, nz, pz);
        }
        return null;
    }

    /**
     * Overwrites only the type and world name. Other keys under this index, such as old zone
     * coordinates or the enabled toggle, stay in place.
     */
    public void saveDestinationWorld(int index, String worldName) {
        String path = "afk-destinations." + index;
        dataConfig.set(path + ".type", "WORLD");
        dataConfig.set(path + ".world-name", worldName);
        saveData();
    }

    /**
     * Writes every zone field and the type, but leaves any world-name and enabled keys from
     * earlier use of this index.
     */
    public void saveDestinationZone(int index, Location center, int nx, int px, int ny, int py, int nz, int pz) {
        String path = "afk-destinations." + index;
        dataConfig.set(path + ".type", "ZONE");
        dataConfig.set(path + ".world", center.getWorld().getName());
        dataConfig.set(path + ".x", center.getX());
        dataConfig.set(path + ".y", center.getY());
        dataConfig.set(path + ".z", center.getZ());
        dataConfig.set(path + ".yaw", center.getYaw());
        dataConfig.set(path + ".pitch", center.getPitch());
        dataConfig.set(path + ".neg-x", nx);
        dataConfig.set(path + ".pos-x", px);
        dataConfig.set(path + ".neg-y", ny);
        dataConfig.set(path + ".pos-y", py);
        dataConfig.set(path + ".neg-z", nz);
        dataConfig.set(path + ".pos-z", pz);
        saveData();
    }

    /**
     * Removes the whole section, including its enabled toggle.
     */
    public void deleteDestination(int index) {
        dataConfig.set("afk-destinations." + index, null);
        saveData();
    }

    /**
     * Sorted ascending so that callers and getDestinationIndexAt see destinations in index order.
     */
    public List<Integer> getAllDestinationIndices() {
        List<Integer> list = new ArrayList<>();
        if (!dataConfig.contains("afk-destinations")) return list;
        for (String key : dataConfig.getConfigurationSection("afk-destinations").getKeys(false)) {
            try {
                list.add(Integer.parseInt(key));
            } catch (NumberFormatException ignored) {}
        }
        list.sort(Integer::compareTo);
        return list;
    }

    /**
     * Indices that getDestination rejects, such as a zone whose world is not loaded or an unknown
     * type, are left out.
     */
    public List<AFKDestination> getAllDestinations() {
        List<AFKDestination> list = new ArrayList<>();
        for (int i : getAllDestinationIndices()) {
            AFKDestination dest = getDestination(i);
            if (dest != null) list.add(dest);
        }
        return list;
    }

    /**
     * Rebuilds every destination on each call. When zones overlap, the lowest index containing loc
     * wins, and -1 means no destination contains it.
     */
    public int getDestinationIndexAt(Location loc) {
        for (AFKDestination dest : getAllDestinations()) {
            if (dest.isInside(loc)) return dest.getIndex();
        }
        return -1;
    }

    public boolean isKillShardsEnabled() {
        return dataConfig.getBoolean("settings.kill-shards-enabled", true);
    }

    public void setKillShardsEnabled(boolean enabled) {
        dataConfig.set("settings.kill-shards-enabled", enabled);
        saveData();
    }

    /**
     * These fallbacks match the values written by initializeDefaults.
     */
    public int getKillShardsAmount() {
        return dataConfig.getInt("settings.kill-shards-amount", 10);
    }

    public void setKillShardsAmount(int amount) {
        dataConfig.set("settings.kill-shards-amount", amount);
        saveData();
    }

    public int getKillsRequired() {
        return dataConfig.getInt("settings.kill-shards-kills", 1);
    }

    public void setKillsRequired(int kills) {
        dataConfig.set("settings.kill-shards-kills", kills);
        saveData();
    }

    public int getKillCount(UUID uuid) {
        return dataConfig.getInt("players." + uuid.toString() + ".kill-count", 0);
    }

    /**
     * Returns the new count so the caller can compare it against getKillsRequired. Each kill
     * triggers a full save.
     */
    public int incrementKillCount(UUID uuid) {
        int newCount = getKillCount(uuid) + 1;
        dataConfig.set("players." + uuid.toString() + ".kill-count", newCount);
        saveData();
        return newCount;
    }

    /**
     * Stores 0 instead of removing the key, which getKillCount reads the same as an absent entry.
     */
    public void resetKillCount(UUID uuid) {
        dataConfig.set("players." + uuid.toString() + ".kill-count", 0);
        saveData();
    }
}
