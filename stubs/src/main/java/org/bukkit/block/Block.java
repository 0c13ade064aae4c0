// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

import standin.BlockDataImpl;

public class Block {

    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        BlockData data = world.getStoredBlock(x, y, z);
        return data == null ? Material.AIR : data.getMaterial();
    }

    public void setType(Material type) {
        world.storeBlock(x, y, z, BlockDataImpl.create(type));
    }

    /**
     * applyPhysics is ignored and no physics runs in this stub, while Bukkit updates neighbouring
     * blocks when it is true.
     */
    public void setType(Material type, boolean applyPhysics) {
        setType(type);
    }

    public BlockData getBlockData() {
        BlockData data = world.getStoredBlock(x, y, z);
        return data == null ? BlockDataImpl.create(Material.AIR) : data.clone();
    }

    public void setBlockData(BlockData data) {
        world.storeBlock(x, y, z, data.clone());
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        setBlockData(data);
    }
}
