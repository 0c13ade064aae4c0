// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderDragon extends Entity {

    public EnderDragon(Location location) {
        super("ENDER_DRAGON", location);
    }
}
