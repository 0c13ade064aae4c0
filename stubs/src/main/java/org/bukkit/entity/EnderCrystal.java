// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderCrystal extends Entity {

    public EnderCrystal(Location location) {
        super("END_CRYSTAL", location);
    }
}
