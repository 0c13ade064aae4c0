// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit;

public record Chunk(World world, int x, int z) {

    public boolean unload(boolean save) {
        return world.unloadChunk(this);
    }
}
