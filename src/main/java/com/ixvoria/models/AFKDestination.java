/*
 * Describes an AFK destination that is either a whole world, matched by name, or a box of blocks
 * around a center location. Each constructor fixes the type, and the fields that belong to the
 * other type are left null or zero. getTeleportLocation and isInside both branch on that type.
 */
package com.ixvoria.models;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class AFKDestination {

    public enum DestinationType {
        WORLD, ZONE
    }

    private final int index;
    private final DestinationType type;
    
    // World config
    private final String worldName;
    
    // Zone config
    private final Location center;
    /**
     * These are distances from the center, one per side. The box spans from center minus the neg
     * value to center plus the pos value on each axis, so it need not be symmetric.
     */
    private final int negX, posX, negY, posY, negZ, posZ;

    public AFKDestination(int index, String worldName) {
        this.index = index;
        this.type = DestinationType.WORLD;
        this.worldName = worldName;
        this.center = null;
        this.negX = 0; this.posX = 0; this.negY = 0; this.posY = 0; this.negZ = 0; this.posZ = 0;
    }

    public AFKDestination(int index, Location center, int negX, int posX, int negY, int posY, int negZ, int posZ) {
        this.index = index;
        this.type = DestinationType.ZONE;
        this.worldName = null;
        this.center = center;
        this.negX = negX;
        this.posX = posX;
        this.negY = negY;
        this.posY = posY;
        this.negZ = negZ;
        this.posZ = posZ;
    }

    public int getIndex() {
        return index;
    }

    public DestinationType getType() {
        return type;
    }

    public String getWorldName() {
        return worldName;
    }

    public Location getCenter() {
        return center;
    }

    public int getNegX() {
        return negX;
    }

    public int getPosX() {
        return posX;
    }

    public int getNegY() {
        return negY;
    }

    public int getPosY() {
        return posY;
    }

    public int getNegZ() {
        return negZ;
    }

    public int getPosZ() {
        return posZ;
    }

    /**
     * For WORLD this is a fixed spot at x 0.5, y 101, z 0.5 in the named world, or null when no
     * world by that name is loaded. For ZONE it is the stored center unchanged.
     */
    public Location getTeleportLocation() {
        if (type == DestinationType.WORLD) {
            World w = Bukkit.getWorld(worldName);
            return w == null ? null : new Location(w, 0.5, 101, 0.5);
        } else {
            return center;
        }
    }

    /**
     * WORLD compares world names only. ZONE is false for a null center or a different world;
     * otherwise both bounds are inclusive. For example, center x 10 with negX 3 and posX 5 accepts
     * x from 7 to 15, including 7 and 15.
     */
    public boolean isInside(Location loc) {
        if (type == DestinationType.WORLD) {
            return loc.getWorld().getName().equals(worldName);
        } else {
            if (center == null || !center.getWorld().getName().equals(loc.getWorld().getName())) return false;
            
            double minX = center.getX() - negX;
            double maxX = center.getX() + posX;
            double minY = center.getY() - negY;
            double maxY = center.getY() + posY;
            double minZ = center.getZ() - negZ;
            double maxZ = center.getZ() + posZ;

            return loc.getX() >= minX && loc.getX() <= maxX &&
                   loc.getY() >= minY && loc.getY() <= maxY &&
                   loc.getZ() >= minZ && loc.getZ() <= maxZ;
        }
    }
}
