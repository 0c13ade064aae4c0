// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

public interface Chest extends Directional {

    enum Type {
        SINGLE, LEFT, RIGHT
    }

    void setType(Type type);
}
