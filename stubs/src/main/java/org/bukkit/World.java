// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.DragonBattle;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * A world kept in memory: blocks other than air, entities, loaded chunks and settings. save()
 * writes the settings to level.dat in the world's folder.
 */
public class World {

    public enum Environment {
        NORMAL, NETHER, THE_END
    }

    /**
     * Every environment uses this height range; real Nether and End worlds span only y 0 to 255.
     */
    private static final int MIN_Y = -64, MAX_Y = 319;

    private final Server server;
    private final String name;
    private final File folder;
    private final Environment environment;
    private final Map<Long, BlockData> blocks = new HashMap<>();
    private final Set<Chunk> loadedChunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Object> gameRules = new HashMap<>();
    private Location spawn;
    private boolean keepSpawnInMemory = true, autoSave = true, pvp = true, allowMonsters = true, allowAnimals = true;
    private Difficulty difficulty = Difficulty.NORMAL;
    private long time;
    private DragonBattle dragonBattle;

    public World(Server server, String name, File folder, Environment environment) {
        this.server = server;
        this.name = name;
        this.folder = folder;
        this.environment = environment;
        this.spawn = new Location(this, 0, 64, 0);
    }

    public String getName() { return name; }
    public File getWorldFolder() { return folder; }
    public Environment getEnvironment() { return environment; }

    public Block getBlockAt(int x, int y, int z) {
        getChunkAt(x >> 4, z >> 4);
        return new Block(this, x, y, z);
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    public BlockData getStoredBlock(int x, int y, int z) {
        return blocks.get(key(x, y, z));
    }

    public void storeBlock(int x, int y, int z, BlockData data) {
        if (data.getMaterial().isAir()) {
            blocks.remove(key(x, y, z));
        } else {
            blocks.put(key(x, y, z), data);
        }
    }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_Y; y > MIN_Y; y--) {
            if (blocks.containsKey(key(x, y, z))) return y;
        }
        return MIN_Y;
    }

    public Chunk getChunkAt(int cx, int cz) {
        Chunk chunk = new Chunk(this, cx, cz);
        loadedChunks.add(chunk);
        return chunk;
    }

    public Chunk[] getLoadedChunks() {
        return loadedChunks.toArray(new Chunk[0]);
    }

    public boolean unloadChunk(Chunk chunk) {
        return loadedChunks.remove(chunk);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(getPlayers());
        return all;
    }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) list.add(p);
        }
        return list;
    }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule.getName(), value);
        return true;
    }

    public void setKeepSpawnInMemory(boolean keep) { this.keepSpawnInMemory = keep; }
    public void setAutoSave(boolean value) { this.autoSave = value; }
    public void setPVP(boolean pvp) { this.pvp = pvp; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public void setTime(long time) { this.time = time; }

    public void setSpawnFlags(boolean allowMonsters, boolean allowAnimals) {
        this.allowMonsters = allowMonsters;
        this.allowAnimals = allowAnimals;
    }

    public boolean setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
        return true;
    }

    public Location getSpawnLocation() {
        return spawn.clone();
    }

    /** The dragon fight exists only in an End world. */
    public DragonBattle getEnderDragonBattle() {
        if (environment != Environment.THE_END) return null;
        if (dragonBattle == null) dragonBattle = new DragonBattle();
        return dragonBattle;
    }

    /**
     * Writes only these settings, as YAML, to level.dat; blocks and entities are never saved,
     * while the real server writes level.dat in NBT and also saves chunks.
     */
    public void save() {
        YamlConfiguration level = new YamlConfiguration();
        level.set("name", name);
        level.set("environment", environment.name());
        level.set("spawn", List.of(spawn.getX(), spawn.getY(), spawn.getZ()));
        level.set("time", time);
        level.set("difficulty", difficulty.name());
        level.set("pvp", pvp);
        level.set("keep-spawn-in-memory", keepSpawnInMemory);
        level.set("auto-save", autoSave);
        level.set("spawn-monsters", allowMonsters);
        level.set("spawn-animals", allowAnimals);
        level.set("game-rules", new HashMap<>(gameRules));
        try {
            level.save(new File(folder, "level.dat"));
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + name, e);
        }
    }
}
