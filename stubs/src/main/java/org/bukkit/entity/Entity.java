// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final String name;
    protected Location location;

    public Entity(String name, Location location) {
        this.name = name;
        this.location = location.clone();
    }

    public String getName() { return name; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }

    public void remove() {
        getWorld().removeEntity(this);
    }
}
