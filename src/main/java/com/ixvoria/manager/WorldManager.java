/*
 * Creates, loads, tracks and deletes void worlds used as AFK destinations, each holding a domed
 * platform at Y 100 placed block by block. Loading and creation share one pipeline: a WorldCreator
 * backed by VoidGenerator yields the world, applyWorldSettings fixes rules and clears entities,
 * and buildPlatform places floor, glass dome, roads, houses and chorus trees. Successfully loaded
 * worlds go into afkWorlds, which unloadAllWithoutSaving drains and deleteAfkWorld prunes. The
 * constructor loads every WORLD-type destination from the plugin's data manager, so that manager
 * must exist first.
 */
package com.ixvoria.manager;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.models.AFKDestination;

import java.io.File;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.Lantern;
import org.bukkit.block.data.type.Stairs;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;

public class WorldManager {

    private final IxvoRiaPlugin plugin;
    /**
     * Filled only after a successful load or create, removed from on delete and emptied by
     * unloadAllWithoutSaving.
     */
    private final Set<World> afkWorlds = new HashSet<>();

    public WorldManager(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
        loadAllWorlds();
    }

    /**
     * Only WORLD-type destinations map to a folder; each load result is ignored, so one failing
     * world does not stop the rest.
     */
    public void loadAllWorlds() {
        for (AFKDestination dest : plugin.getDataManager().getAllDestinations()) {
            if (dest.getType() == AFKDestination.DestinationType.WORLD) {
                loadExistingWorld(dest.getWorldName());
            }
        }
    }

    /**
     * Checks three places in order (working directory, the parent of the first world's folder when
     * it differs from the world container, and inside the first world's folder) and renames the
     * first match into the world container. Does nothing if the target folder already exists.
     */
    private void findAndMoveWorldFolder(String worldName) {
        File correctFolder = new File(Bukkit.getWorldContainer(), worldName);
        if (correctFolder.exists()) return; // Already exists in correct place

        // 1. Check current directory (server root)
        File currentFolder = new File(".", worldName);
        if (currentFolder.exists() && currentFolder.isDirectory()) {
            currentFolder.renameTo(correctFolder);
            plugin.getLogger().info("[WorldManager] Auto-moved " + worldName + " from current directory to world container.");
            return;
        }

        // 2. Check main world's parent directory
        File worldParent = Bukkit.getWorlds().get(0).getWorldFolder().getParentFile();
        if (worldParent != null && !worldParent.equals(Bukkit.getWorldContainer())) {
            File parentFolder = new File(worldParent, worldName);
            if (parentFolder.exists() && parentFolder.isDirectory()) {
                parentFolder.renameTo(correctFolder);
                plugin.getLogger().info("[WorldManager] Auto-moved " + worldName + " from world parent to world container.");
                return;
            }
        }

        // 3. Check main world's internal directories (if user put world folder inside world folder)
        File insideWorld = new File(Bukkit.getWorlds().get(0).getWorldFolder(), worldName);
        if (insideWorld.exists() && insideWorld.isDirectory()) {
            insideWorld.renameTo(correctFolder);
            plugin.getLogger().info("[WorldManager] Auto-moved " + worldName + " from inside main world to world container.");
            return;
        }
    }

    /**
     * Returns true once the world is loaded and registered. A world already loaded under this name
     * is reused rather than created again, and settings are reapplied either way.
     */
    public boolean loadExistingWorld(String worldName) {
        findAndMoveWorldFolder(worldName);

        // Check if folder exists in the world container
        File worldFolder = new File(Bukkit.getWorldContainer(), worldName);
        if (!worldFolder.exists()) {
            plugin.getLogger().warning("[WorldManager] AFK World folder not found for: " + worldName);
            return false;
        }

        File levelDat = new File(worldFolder, "level.dat");
        if (!levelDat.exists()) {
            plugin.getLogger().warning("[WorldManager] AFK World '" + worldName + "' is missing level.dat. Bukkit will regenerate it safely without touching your custom blocks.");
        }

        // Delete uid and session lock files before loading
        File uidFile = new File(worldFolder, "uid.dat");
        if (uidFile.exists()) uidFile.delete();
        File sessionLock = new File(worldFolder, "session.lock");
        if (sessionLock.exists()) sessionLock.delete();

        WorldCreator creator = new WorldCreator(worldName);
        creator.environment(World.Environment.NORMAL);
        creator.type(WorldType.FLAT);
        creator.generator(new VoidGenerator());
        creator.generateStructures(false);
        
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            try {
                world = Bukkit.createWorld(creator);
            } catch (Exception e) {
                plugin.getLogger().warning("[WorldManager] Exception while loading world as NORMAL: " + e.getMessage());
            }

            // This second attempt runs only when the first threw or returned null, and uses the
            // same creator.
            if (world == null) {
                // Retry once as a NORMAL void world
                creator.environment(World.Environment.NORMAL);
                try {
                    world = Bukkit.createWorld(creator);
                } catch (Exception e) {
                    plugin.getLogger().warning("[WorldManager] Exception while loading world as NORMAL: " + e.getMessage());
                }
            }
        }

        if (world != null) {
            applyWorldSettings(world);

            // Check if platform exists at Y 100, rebuild if missing
            if (world.getBlockAt(0, 100, 0).getType().isAir() && world.getBlockAt(0, 100, 1).getType().isAir()) {
                buildPlatform(world);
                world.save();
                plugin.getLogger().info("[WorldManager] Rebuilt missing platform for " + worldName);
            }

            afkWorlds.add(world);
            plugin.getLogger().info("[WorldManager] AFK World loaded successfully: " + worldName);
            return true;
        }

        plugin.getLogger().severe("[WorldManager] Failed to load AFK World even with fallback: " + worldName);
        return false;
    }

    /**
     * Fails if a world of this name is already loaded; otherwise the platform is always built and
     * the world saved immediately.
     */
    public boolean createAfkWorld(String worldName) {
        if (Bukkit.getWorld(worldName) != null) {
            return false;
        }

        WorldCreator creator = new WorldCreator(worldName);
        creator.environment(World.Environment.NORMAL);
        creator.type(WorldType.FLAT);
        creator.generator(new VoidGenerator());
        creator.generateStructures(false);
        
        World world = Bukkit.createWorld(creator);
        if (world != null) {
            applyWorldSettings(world);
            buildPlatform(world);
            world.save();
            afkWorlds.add(world);
            plugin.getLogger().info("[WorldManager] AFK World created successfully: " + worldName);
            return true;
        }

        plugin.getLogger().severe("[WorldManager] Failed to create AFK World: " + worldName);
        return false;
    }

    /**
     * Returns false only when the world is neither loaded nor has a folder. Players are evicted
     * first because Bukkit does not unload a world that still holds players; the world is then
     * unloaded without saving and its folder deleted.
     */
    public boolean deleteAfkWorld(String worldName) {
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            File worldFolder = new File(Bukkit.getWorldContainer(), worldName);
            if (worldFolder.exists()) {
                deleteFolder(worldFolder);
                return true;
            }
            return false;
        }

        // Evict players before unloading
        for (Player p : world.getPlayers()) {
            plugin.getAfkManager().evictPlayer(p);
        }

        afkWorlds.remove(world);
        Bukkit.unloadWorld(world, false);

        File worldFolder = new File(Bukkit.getWorldContainer(), worldName);
        deleteFolder(worldFolder);

        plugin.getLogger().info("[WorldManager] AFK World deleted: " + worldName);
        return true;
    }

    /**
     * Affects only worlds in afkWorlds and discards their unsaved changes.
     */
    public void unloadAllWithoutSaving() {
        for (World world : afkWorlds) {
            Bukkit.unloadWorld(world, false);
        }
        afkWorlds.clear();
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory; listFiles returns
     * null for a non-directory or on I/O error.
     */
    private void deleteFolder(File folder) {
        if (folder == null || !folder.exists()) return;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        folder.delete();
    }

    private void applyWorldSettings(World world) {
        if (world == null) return;
        world.setKeepSpawnInMemory(false);
        world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
        world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
        world.setGameRule(GameRule.RANDOM_TICK_SPEED, 0);
        world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
        world.setGameRule(GameRule.KEEP_INVENTORY, true);
        world.setGameRule(GameRule.DO_FIRE_TICK, false);

        // Spawn is set at (0,101,0), one block above the centre glass; time 18000 with the
        // daylight cycle off keeps the world at night.
        world.setSpawnFlags(false, false);
        world.setSpawnLocation(0, 101, 0);
        world.setPVP(false);
        world.setDifficulty(Difficulty.PEACEFUL);
        world.setTime(18000L); // Midnight

        // Clear existing mobs/items but KEEP ArmorStands
        for (Entity e : world.getEntities()) {
            if (!(e instanceof Player) && !(e instanceof ArmorStand)) {
                e.remove();
            }
        }

        // Lazy chunk unloading
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (world == null || Bukkit.getWorld(world.getName()) == null)
                return;
            for (Chunk chunk : world.getLoadedChunks()) {
                if (world.getPlayers().stream().noneMatch(p -> p.getLocation().getChunk().equals(chunk))) {
                    chunk.unload(false);
                }
            }
        }, 200L);
    }

    /**
     * The fixed seed and fixed loop order make every call place the same pattern of end stone and
     * trees. The first pass alone touches 201 x 101 x 201, about four million, blocks.
     */
    private void buildPlatform(World world) {
        if (world == null) return;
        int size = 100;
        int floorY = 100;
        Random rand = new Random(12345);

        // 1. SKYSPHERE & VOID CLEANUP
        for (int x = -size; x <= size; x++) {
            for (int y = floorY; y <= floorY + size; y++) {
                for (int z = -size; z <= size; z++) {
                    // The shell is every block with distSq within 150 of 10000, radius about 99.2
                    // to 100.7: (0,200,0) gives 10000 and becomes glass, while (0,150,0) gives
                    // 2500 and becomes air.
                    double distSq = (x * x) + Math.pow(y - floorY, 2) + (z * z);
                    double radiusSq = size * size;
                    
                    Block block = world.getBlockAt(x, y, z);
                    
                    if (y == floorY) {
                        // Ground layer: End Stone
                        if ((x * x) + (z * z) <= radiusSq + (size * 1.5)) {
                            if (rand.nextDouble() < 0.10) {
                                block.setType(Material.END_STONE);
                            } else {
                                block.setType(Material.END_STONE_BRICKS);
                            }
                        } else {
                            block.setType(Material.AIR);
                        }
                    } else {
                        // Dome shell: glass on the sphere surface, air everywhere else
                        if (distSq >= (radiusSq - (size * 1.5)) && distSq <= (radiusSq + (size * 1.5))) {
                            block.setType(Material.MAGENTA_STAINED_GLASS);
                        } else {
                            block.setType(Material.AIR);
                        }
                    }
                }
            }
        }

        final int GRID = 15;

        // 2. PATHS, BUILDINGS & PLOT OBJECTS
        for (int x = -size; x <= size; x++) {
            for (int z = -size; z <= size; z++) {
                if (x == 0 && z == 0) continue;
                double distFromCenter = Math.sqrt(x * x + z * z);
                // Blocks within two of the edge keep their plain floor: (98,0) is skipped, (97,0)
                // can still become road.
                if (distFromCenter > size - 2) continue;
                Block floorBlock = world.getBlockAt(x, floorY, z);

                // Java's % keeps the sign, so negatives are shifted into 0..14: x = -1 gives -1,
                // then 14.
                int modX = x % GRID;
                if (modX < 0) modX += GRID;
                int modZ = z % GRID;
                if (modZ < 0) modZ += GRID;

                // clear paths around plots to ensure easily walkable roads
                boolean isPath = ((modX <= 1 || modX >= 14) || (modZ <= 1 || modZ >= 14)) && distFromCenter <= size - 3;

                if (isPath) {
                    floorBlock.setType(Material.SMOOTH_QUARTZ);
                    if ((modX == 0 || modX == GRID) && (modZ == 0 || modZ == GRID)) {
                        world.getBlockAt(x, floorY, z).setType(Material.SEA_LANTERN);
                    }
                } else {
                    // Plot center
                    if (modX == 7 && modZ == 7) {
                        // A house footprint starts 4 before the centre residue 7, covering
                        // residues 3..11. Centres closer than 88 get a house, centres from 88 to
                        // under 95 get one chorus tree.
                        if (distFromCenter < size - 12) {
                            // Central Area: End Houses
                            buildEndHouse(world, x - 4, floorY + 1, z - 4, rand, true);
                        } else if (distFromCenter < size - 5) {
                            // Outskirts: a Chorus Tree
                            buildChorusTree(world, x, floorY + 1, z, rand);
                        }
                    }

                    if (!isPath && distFromCenter < size - 4) {
                        // Exclude central plot areas from trees to prevent overlapping houses
                        boolean inHouseZone = modX >= 3 && modX <= 11 && modZ >= 3 && modZ <= 11;

                        // Plots centred past radius 88 have no house, so trees may grow anywhere
                        boolean housePlot = Math.sqrt(Math.pow(x - modX + 7, 2) + Math.pow(z - modZ + 7, 2)) < size - 12;
                        if (!housePlot) {
                            inHouseZone = false; 
                        }

                        if (!inHouseZone) {
                            // Open terrain is safe for Chorus Trees!
                            double treeChance = (distFromCenter >= size - 12) ? 0.12 : 0.05; 
                            // On house plots, residues 2 and 12 sit next to the house walls at 3
                            // and 11, so trees are kept off them.
                            boolean isWallBuffer = (modX == 2 || modX == 12 || modZ == 2 || modZ == 12);
                            // In Z, residues 2 and 12 also hold the balcony and entrance stairs
                            // that buildEndHouse places one block outside its footprint.
                            if (!isWallBuffer || !housePlot) {
                                if (rand.nextDouble() < treeChance) {
                                    buildChorusTree(world, x, floorY + 1, z, rand);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Center Beacon Relay
        world.getBlockAt(0, floorY - 1, 0).setType(Material.SEA_LANTERN);
        // The glass over the lantern at (0,99,0) lets its light through and is one of the blocks
        // loadExistingWorld probes.
        world.getBlockAt(0, floorY, 0).setType(Material.MAGENTA_STAINED_GLASS);
    }

    /**
     * Builds a 9x9 house over startX..startX+8 and startZ..startZ+8: layers 0 and 5 are full
     * purpur floors, layers 1..8 walls, 9..13 a stepped roof. The shell pass sets interior air,
     * replacing whatever stood in the footprint; later steps then overwrite shell blocks for the
     * door, stairwell and fittings, so their order matters.
     */
    private void buildEndHouse(World world, int startX, int startY, int startZ, Random rand, boolean large) {
        int width = 9;
        int depth = 9;
        int totalHeight = 13;

        // 1. Wipe column & Shell creation
        for (int y = 0; y <= totalHeight; y++) {
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < depth; z++) {
                    Block b = world.getBlockAt(startX + x, startY + y, startZ + z);
                    
                    if (y == 0) {
                        b.setType(Material.PURPUR_BLOCK);
                    } else if (y == 5) {
                        b.setType(Material.PURPUR_BLOCK);
                    } else if (x == 0 || x == width - 1 || z == 0 || z == depth - 1) {
                        if (y < 9) {
                            if ((x == 0 && z == 0) || (x == width - 1 && z == 0) ||
                                (x == 0 && z == depth - 1) || (x == width - 1 && z == depth - 1)) {
                                b.setType(Material.PURPUR_PILLAR);
                            } else if (y == 2 || y == 3 || y == 6 || y == 7) {
                                // width/2 and depth/2 are 4, so windows sit on each wall's middle
                                // column on layers 2, 3, 6 and 7.
                                if (x == width / 2 || z == depth / 2) {
                                    b.setType(Material.MAGENTA_STAINED_GLASS);
                                } else {
                                    b.setType(Material.END_STONE_BRICKS);
                                }
                            } else {
                                b.setType(Material.END_STONE_BRICKS);
                            }
                        }
                    } else {
                        if (y < 9) {
                            b.setType(Material.AIR);
                        }
                    }
                    
                    // Top roof step pyramid
                    if (y >= 9) {
                        // Each roof layer shrinks one block per side and only its ring is purpur:
                        // layer 9 spans 0..8, layer 10 spans 1..7, and layer 13 with inset 4
                        // leaves the single cap block (4,4). Cells outside the ring are untouched.
                        int inset = y - 9;
                        if (x >= inset && x < width - inset && z >= inset && z < depth - inset) {
                            if (x == inset || x == width - 1 - inset || z == inset || z == depth - 1 - inset) {
                                b.setType(Material.PURPUR_BLOCK);
                            } else {
                                b.setType(Material.AIR);
                            }
                        }
                    }
                }
            }
        }

        // 2. Birch Door placement (South edge z=8)
        Block doorBottom = world.getBlockAt(startX + (width / 2), startY + 1, startZ + 8);
        Block doorTop = world.getBlockAt(startX + (width / 2), startY + 2, startZ + 8);
        // Both halves are set with physics off so neither is updated while the other is missing;
        // the data is then corrected to bottom and top halves.
        doorBottom.setType(Material.BIRCH_DOOR, false);
        doorTop.setType(Material.BIRCH_DOOR, false);
        
        Door dBottom = (Door) doorBottom.getBlockData();
        Door dTop = (Door) doorTop.getBlockData();
        dBottom.setHalf(Bisected.Half.BOTTOM);
        dTop.setHalf(Bisected.Half.TOP);
        dBottom.setFacing(BlockFace.NORTH);
        dTop.setFacing(BlockFace.NORTH);
        
        doorBottom.setBlockData(dBottom, false);
        doorTop.setBlockData(dTop, false);

        // 3. Front entrance stairs extension
        Block entranceStairs = world.getBlockAt(startX + (width / 2), startY, startZ + 9);
        entranceStairs.setType(Material.PURPUR_STAIRS);
        if (entranceStairs.getBlockData() instanceof Stairs) {
            Stairs stairsData = (Stairs) entranceStairs.getBlockData();
            stairsData.setFacing(BlockFace.NORTH);
            entranceStairs.setBlockData(stairsData);
        }

        // 4. Inside staircase up to the upper floor
        for (int sy = 1; sy <= 5; sy++) {
            // Each step goes one up and one south along x + 1, from (1,1,2) to (1,5,6); the last
            // replaces a floor block on layer 5.
            Block b = world.getBlockAt(startX + 1, startY + sy, startZ + sy + 1);
            b.setType(Material.PURPUR_STAIRS);
            if (b.getBlockData() instanceof Stairs) {
                Stairs sData = (Stairs) b.getBlockData();
                sData.setFacing(BlockFace.SOUTH);
                b.setBlockData(sData);
            }
            // Opening in the upper floor above the staircase
            if (sy < 5) {
                world.getBlockAt(startX + 1, startY + 5, startZ + sy + 1).setType(Material.AIR);
            }
        }

        // 5. Luxurious furnishings: Bookshelves, Crafting & Furnace
        for (int bz = 5; bz <= 7; bz++) {
            world.getBlockAt(startX + 7, startY + 1, startZ + bz).setType(Material.BOOKSHELF);
            world.getBlockAt(startX + 7, startY + 2, startZ + bz).setType(Material.BOOKSHELF);
            world.getBlockAt(startX + 6, startY + 1, startZ + 7).setType(Material.BOOKSHELF);
            world.getBlockAt(startX + 6, startY + 2, startZ + 7).setType(Material.BOOKSHELF);
        }
        world.getBlockAt(startX + 1, startY + 1, startZ + 7).setType(Material.CRAFTING_TABLE);
        
        Block fBlock = world.getBlockAt(startX + 1, startY + 1, startZ + 6);
        fBlock.setType(Material.FURNACE);
        if (fBlock.getBlockData() instanceof Directional) {
            Directional dir = (Directional) fBlock.getBlockData();
            dir.setFacing(BlockFace.EAST);
            fBlock.setBlockData(dir);
        }

        // 6. Illumination Lanterns
        Block lantern1 = world.getBlockAt(startX + 7, startY + 4, startZ + 1);
        lantern1.setType(Material.LANTERN);
        if (lantern1.getBlockData() instanceof Lantern) {
            Lantern lData = (Lantern) lantern1.getBlockData();
            lData.setHanging(true);
            lantern1.setBlockData(lData);
        }
        Block lantern2 = world.getBlockAt(startX + 7, startY + 4, startZ + 7);
        lantern2.setType(Material.LANTERN);
        if (lantern2.getBlockData() instanceof Lantern) {
            Lantern lData = (Lantern) lantern2.getBlockData();
            lData.setHanging(true);
            lantern2.setBlockData(lData);
        }

        // 7. Double Storage Chests
        Block chest1 = world.getBlockAt(startX + 7, startY + 6, startZ + 7);
        Block chest2 = world.getBlockAt(startX + 6, startY + 6, startZ + 7);
        chest1.setType(Material.CHEST);
        chest2.setType(Material.CHEST);
        if (chest1.getBlockData() instanceof Chest) {
            Chest cData1 = (Chest) chest1.getBlockData();
            cData1.setType(Chest.Type.RIGHT);
            cData1.setFacing(BlockFace.NORTH);
            chest1.setBlockData(cData1);
        }
        if (chest2.getBlockData() instanceof Chest) {
            Chest cData2 = (Chest) chest2.getBlockData();
            cData2.setType(Chest.Type.LEFT);
            cData2.setFacing(BlockFace.NORTH);
            chest2.setBlockData(cData2);
        }

        // 8. Potted Azalea Flower
        world.getBlockAt(startX + 2, startY + 6, startZ + 7).setType(Material.POTTED_FLOWERING_AZALEA_BUSH);

        // 9. Library corner on the upper floor
        world.getBlockAt(startX + 7, startY + 5, startZ + 1).setType(Material.PURPUR_BLOCK);
        world.getBlockAt(startX + 7, startY + 5, startZ + 2).setType(Material.PURPUR_BLOCK);
        world.getBlockAt(startX + 7, startY + 6, startZ + 1).setType(Material.BOOKSHELF);
        world.getBlockAt(startX + 7, startY + 7, startZ + 1).setType(Material.BOOKSHELF);
        world.getBlockAt(startX + 7, startY + 6, startZ + 2).setType(Material.BOOKSHELF);
        world.getBlockAt(startX + 7, startY + 7, startZ + 2).setType(Material.BOOKSHELF);
        world.getBlockAt(startX + 6, startY + 6, startZ + 1).setType(Material.BOOKSHELF);
        world.getBlockAt(startX + 6, startY + 7, startZ + 1).setType(Material.BOOKSHELF);

        // 10. Outer Balcony Railings
        for (int bx = 2; bx < 7; bx++) {
            world.getBlockAt(startX + bx, startY + 5, startZ - 1).setType(Material.PURPUR_SLAB);
            if (bx == 2 || bx == 6) {
                world.getBlockAt(startX + bx, startY + 5, startZ - 1).setType(Material.PURPUR_BLOCK);
                world.getBlockAt(startX + bx, startY + 6, startZ - 1).setType(Material.END_ROD);
            }
        }
    }

    /**
     * Replaces the floor block under the stem with end stone. The shared Random is advanced here,
     * which shifts every later tree roll in buildPlatform.
     */
    private void buildChorusTree(World world, int startX, int startY, int startZ, Random rand) {
        // End Stone base under the chorus plant
        Block floor = world.getBlockAt(startX, startY - 1, startZ);
        floor.setType(Material.END_STONE);
        
        // nextInt(4) gives 0..3, so the stem is 3..6 blocks and the flower sits at startY +
        // height.
        int height = 3 + rand.nextInt(4);
        // Vertical chorus stem
        for (int y = 0; y < height; y++) {
            Block b = world.getBlockAt(startX, startY + y, startZ);
            b.setType(Material.CHORUS_PLANT);
        }

        // Top chorus flower
        world.getBlockAt(startX, startY + height, startZ).setType(Material.CHORUS_FLOWER);

        // Optional side branches
        if (rand.nextBoolean()) {
            // The +X branch starts one block below the flower, the -X branch two below; each
            // appears with even chance.
            world.getBlockAt(startX + 1, startY + height - 1, startZ).setType(Material.CHORUS_PLANT);
            world.getBlockAt(startX + 1, startY + height, startZ).setType(Material.CHORUS_FLOWER);
        }
        if (rand.nextBoolean()) {
            world.getBlockAt(startX - 1, startY + height - 2, startZ).setType(Material.CHORUS_PLANT);
            world.getBlockAt(startX - 1, startY + height - 1, startZ).setType(Material.CHORUS_FLOWER);
        }
    }

    /**
     * Returns empty chunk data for every chunk, so the only blocks present are those this class
     * places.
     */
    public static class VoidGenerator extends ChunkGenerator {
        @Override
        public ChunkData generateChunkData(World world, Random random, int x, int z, BiomeGrid biome) {
            return createChunkData(world);
        }
    }
}
