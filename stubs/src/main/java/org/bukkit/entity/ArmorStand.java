// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {

    public ArmorStand(Location location) {
        super("ARMOR_STAND", location);
    }
}
