// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.block.data;

public interface Bisected extends BlockData {

    enum Half {
        TOP, BOTTOM
    }

    void setHalf(Half half);
}
