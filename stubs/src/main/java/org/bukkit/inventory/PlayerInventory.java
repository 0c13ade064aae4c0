// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.inventory;

import org.bukkit.Material;

/** Slots 0 to 8 are the hotbar, 9 to 35 the rest; the main hand holds hotbar slot 0. */
public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
