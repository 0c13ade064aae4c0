// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {

    void setFacing(BlockFace facing);
}
