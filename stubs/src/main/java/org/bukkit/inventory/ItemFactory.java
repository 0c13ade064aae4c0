// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemFactory {

    public ItemMeta getItemMeta(Material material) {
        return material.isAir() ? null : new ItemMeta();
    }
}
