package com.ixvoria.gui;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.utils.ChatUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The shard shop. Entries are the shop.items section of config.yml that /add afkshop item writes;
 * the menu is recognised by its title alone.
 */
public class ShopGUI implements Listener {

    private final IxvoRiaPlugin plugin;
    public static final String GUI_TITLE = ChatUtils.color("&5AFK Shop");

    public ShopGUI(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Each entry goes into its own stored slot. The click handler finds the entry by that same
     * slot, so the two must agree.
     */
    public static void openShop(IxvoRiaPlugin plugin, Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, GUI_TITLE);

        ConfigurationSection itemsSection = plugin.getConfig().getConfigurationSection("shop.items");
        if (itemsSection != null) {
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemConfig = itemsSection.getConfigurationSection(key);
                if (itemConfig == null)
                    continue;

                // Entries with slots outside 0 to 53 are not shown, so they cannot be bought.
                int slot = itemConfig.getInt("slot");
                if (slot < 0 || slot >= 54)
                    continue;

                // A stored original item is preferred; an absent or air one falls back to the
                // material, name, lore and enchantments keys.
                ItemStack original = itemConfig.getItemStack("original_item");
                ItemStack displayItem = original != null && !original.getType().isAir() ? original.clone()
                        : buildItem(itemConfig);

                ItemMeta meta = displayItem.getItemMeta();
                if (meta != null) {
                    List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                    lore.add("");
                    lore.add(ChatUtils.color("&7Price: &5" + itemConfig.getInt("price") + " &7shards"));
                    lore.add(ChatUtils.color("&eClick to purchase!"));
                    meta.setLore(lore);
                    displayItem.setItemMeta(meta);
                }
                inv.setItem(slot, displayItem);
            }
        }

        player.openInventory(inv);
    }

    /**
     * Builds an entry's item from its config keys as DeleteShopGUI does: unknown materials become
     * stone, and purchase lines in the stored lore are dropped.
     */
    private static ItemStack buildItem(ConfigurationSection itemConfig) {
        Material mat = Material.matchMaterial(itemConfig.getString("material", "STONE").toUpperCase());
        ItemStack item = new ItemStack(mat == null ? Material.STONE : mat);
        ItemMeta meta = item.getItemMeta();
        if (meta == null)
            return item;

        if (itemConfig.contains("name"))
            meta.setDisplayName(ChatUtils.color(itemConfig.getString("name", "")));
        List<String> lore = new ArrayList<>();
        for (String l : itemConfig.getStringList("lore")) {
            if (!l.contains("Click to purchase") && !l.contains("Price:"))
                lore.add(ChatUtils.color(l));
        }
        meta.setLore(lore);
        ConfigurationSection enchants = itemConfig.getConfigurationSection("enchantments");
        if (enchants != null) {
            for (String enchKey : enchants.getKeys(false)) {
                Enchantment ench = Enchantment.getByKey(NamespacedKey.minecraft(enchKey.toLowerCase()));
                if (ench != null)
                    meta.addEnchant(ench, enchants.getInt(enchKey), true);
            }
        }
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(GUI_TITLE))
            return;

        // Cancelled before any other check, so nothing can be taken from the shop or moved while
        // it is open.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR)
            return;

        // Raw slots 0-53 belong to the shop itself, higher ones to the player's inventory.
        int slot = event.getRawSlot();
        if (slot >= 54)
            return;

        ConfigurationSection itemsSection = plugin.getConfig().getConfigurationSection("shop.items");
        if (itemsSection == null)
            return;

        // When several entries share a slot, openShop draws the last one on top, so the last
        // match is the one sold.
        ConfigurationSection entry = null;
        for (String key : itemsSection.getKeys(false)) {
            ConfigurationSection itemConfig = itemsSection.getConfigurationSection(key);
            if (itemConfig != null && itemConfig.getInt("slot") == slot)
                entry = itemConfig;
        }
        if (entry == null)
            return;

        Player player = (Player) event.getWhoClicked();
        int price = entry.getInt("price");
        if (plugin.getDataManager().getShards(player.getUniqueId()) < price) {
            player.sendMessage(ChatUtils.color("&cYou do not have enough shards! You need &5" + price + " &cshards."));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }

        plugin.getDataManager().removeShards(player.getUniqueId(), price);
        ItemStack original = entry.getItemStack("original_item");
        if (original != null && !original.getType().isAir())
            player.getInventory().addItem(original.clone());
        // The command runs as the buyer, with the buyer's own permissions.
        String cmd = entry.getString("command", "");
        if (!cmd.isEmpty())
            Bukkit.dispatchCommand(player, cmd);

        // Named as shown in the menu; an unnamed item uses its material, e.g. "DIAMOND SWORD".
        ItemMeta clickedMeta = event.getCurrentItem().getItemMeta();
        String name = clickedMeta != null && clickedMeta.hasDisplayName() ? clickedMeta.getDisplayName()
                : event.getCurrentItem().getType().name().replace("_", " ");
        player.sendMessage(ChatUtils.color("&7You purchased &5" + ChatUtils.stripColor(name) + " &7for &5" + price
                + " &7shards."));
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
    }
}
