// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false), LAVA(false), DIAMOND_SWORD(false),
    STONE, GRASS_BLOCK, NETHERRACK, END_STONE, END_STONE_BRICKS, SMOOTH_QUARTZ, SEA_LANTERN,
    PURPUR_BLOCK, PURPUR_PILLAR, PURPUR_STAIRS, PURPUR_SLAB, BIRCH_DOOR, BOOKSHELF, CRAFTING_TABLE,
    FURNACE, LANTERN, CHEST, POTTED_FLOWERING_AZALEA_BUSH, END_ROD, CHORUS_PLANT, CHORUS_FLOWER,
    AMETHYST_BLOCK, BARRIER, MAGENTA_STAINED_GLASS, RED_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE;

    private final boolean solid;

    Material() {
        this(true);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    public static Material matchMaterial(String name) {
        // Removes MINECRAFT: anywhere and turns single spaces into underscores; Bukkit also
        // collapses whitespace and drops non-word characters.
        String key = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
