// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.World;

/** The stand-in generates no terrain: a world's blocks are only those that are set. */
public abstract class ChunkGenerator {

    public interface ChunkData {
    }

    public interface BiomeGrid {
    }

    public ChunkData generateChunkData(World world, Random random, int x, int z, BiomeGrid biome) {
        return createChunkData(world);
    }

    protected final ChunkData createChunkData(World world) {
        return new ChunkData() {
        };
    }
}
