// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Lantern extends BlockData {

    void setHanging(boolean hanging);
}
