// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.event.world;

import org.bukkit.World;

public class WorldLoadEvent extends WorldEvent {

    public WorldLoadEvent(World world) {
        super(world);
    }
}
