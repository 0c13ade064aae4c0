// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Cancellable;

public class PortalCreateEvent extends WorldEvent implements Cancellable {

    public PortalCreateEvent(World world) {
        super(world);
    }
}
