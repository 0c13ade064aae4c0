// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {

    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private WorldType type = WorldType.NORMAL;
    private ChunkGenerator generator;
    private boolean generateStructures = true;

    /**
     * A null name is accepted here, whereas Bukkit throws IllegalArgumentException for it.
     */
    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() { return name; }
    public World.Environment environment() { return environment; }

    public WorldCreator environment(World.Environment env) { this.environment = env; return this; }
    public WorldCreator type(WorldType type) { this.type = type; return this; }
    public WorldCreator generator(ChunkGenerator generator) { this.generator = generator; return this; }
    public WorldCreator generateStructures(boolean generate) { this.generateStructures = generate; return this; }
}
