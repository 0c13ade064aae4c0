/*
 * Lets a player remove an item from the config section "shop.items" through a 54-slot menu
 * followed by a 9-slot confirmation menu. openDeleteShop draws each item section at its configured
 * slot. It prefers a stored "original_item" stack and otherwise builds the icon from the material,
 * name, lore and enchantment keys, in both cases stripping purchase lore and adding a delete
 * prompt. The click handler maps the clicked slot back to a config key and stores the key, slot
 * and display name per player before opening the confirmation menu. Confirm removes that config
 * section, saves the config and redraws the list.
 */
package com.ixvoria.gui;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DeleteShopGUI implements Listener {

    private final IxvoRiaPlugin plugin;

    public static final String DELETE_SHOP_TITLE = ChatUtils.color("&cDelete AFK Shop Item");
    public static final String CONFIRM_TITLE = ChatUtils.color("&cConfirm Deletion");

    // To track what item the player is trying to delete
    private final Map<UUID, String> pendingDeletions = new HashMap<>();
    /**
     * Holds the shop slot so the success message can name it. The three pending maps are always
     * written together in openConfirmGUI and cleared together.
     */
    private final Map<UUID, Integer> pendingSlots = new HashMap<>();
    /**
     * Holds the display name chosen in onInventoryClick. It may contain colour codes, which are
     * stripped when the message is built.
     */
    private final Map<UUID, String> pendingNames = new HashMap<>();

    public DeleteShopGUI(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    public static void openDeleteShop(IxvoRiaPlugin plugin, Player player) {
        int size = 54;
        Inventory inv = Bukkit.createInventory(null, size, DELETE_SHOP_TITLE);

        ConfigurationSection itemsSection = plugin.getConfig().getConfigurationSection("shop.items");
        if (itemsSection != null) {
            // Keys are read in config order. When two items share a slot, the later setItem
            // overwrites the earlier one, so the last matching key is the one shown.
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemConfig = itemsSection.getConfigurationSection(key);
                if (itemConfig == null)
                    continue;

                // getInt returns 0 when "slot" is missing, so such items land in the first slot.
                int slot = itemConfig.getInt("slot");
                ItemStack displayItem = null;

                if (itemConfig.contains("original_item")) {
                    ItemStack original = itemConfig.getItemStack("original_item");
                    // A missing or air original_item leaves displayItem null, and the icon is then
                    // built from the other fields below.
                    if (original != null && !original.getType().isAir()) {
                        displayItem = original.clone();
                        ItemMeta meta = displayItem.getItemMeta();

                        // Fall back to a fresh meta if the stored item has none
                        if (meta == null)
                            meta = Bukkit.getItemFactory().getItemMeta(displayItem.getType());

                        if (meta != null) {
                            List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                            // Strip out automated purchase lore if present
                            lore.removeIf(l -> l.contains("Click to purchase") || l.contains("Price:"));
                            // A blank spacer line is added before the delete prompt, whichever
                            // lore the item had.
                            lore.add("");
                            lore.add(ChatUtils.color("&cClick to DELETE this item!"));
                            meta.setLore(lore);
                            displayItem.setItemMeta(meta);
                        }
                    }
                }

                if (displayItem == null) {
                    // The material name is upper-cased before matching, so "diamond_sword" becomes
                    // "DIAMOND_SWORD". An unknown name falls back to stone.
                    String matStr = itemConfig.getString("material", "STONE").toUpperCase();
                    Material mat = Material.matchMaterial(matStr);
                    if (mat == null)
                        mat = Material.STONE;
                    displayItem = new ItemStack(mat);

                    ItemMeta meta = displayItem.getItemMeta();
                    if (meta != null) {
                        if (itemConfig.contains("name")) {
                            meta.setDisplayName(ChatUtils.color(itemConfig.getString("name", "")));
                        }

                        // getStringList returns an empty list when "lore" is absent, leaving just
                        // the spacer and the prompt.
                        List<String> lore = itemConfig.getStringList("lore");
                        List<String> coloredLore = new ArrayList<>();
                        for (String l : lore) {
                            // Strip out automated purchase lore if present
                            if (!l.contains("Click to purchase") && !l.contains("Price:")) {
                                coloredLore.add(ChatUtils.color(l));
                            }
                        }
                        coloredLore.add("");
                        coloredLore.add(ChatUtils.color("&cClick to DELETE this item!"));
                        meta.setLore(coloredLore);

                        ConfigurationSection enchants = itemConfig.getConfigurationSection("enchantments");
                        if (enchants != null) {
                            for (String enchKey : enchants.getKeys(false)) {
                                // Enchantment keys are lower-cased and looked up in the minecraft
                                // namespace, and unknown keys are skipped. Passing true to
                                // addEnchant allows levels above the normal maximum, so
                                // "SHARPNESS: 10" gives sharpness at level 10.
                                Enchantment ench = Enchantment.getByKey(NamespacedKey.minecraft(enchKey.toLowerCase()));
                                if (ench != null) {
                                    meta.addEnchant(ench, enchants.getInt(enchKey), true);
                                }
                            }
                        }
                        displayItem.setItemMeta(meta);
                    }
                }

                // Slots outside 0 to 53 are not drawn, so those items cannot be selected in this
                // menu.
                if (slot >= 0 && slot < size) {
                    inv.setItem(slot, displayItem);
                }
            }
        }

        player.openInventory(inv);
    }

    /**
     * The shop menu is still open when this is called. Opening this menu replaces it, and because
     * the shop title is not CONFIRM_TITLE, the close handler keeps the entries stored here.
     */
    private void openConfirmGUI(Player player, String itemKey, int shopSlot, ItemStack displayItem, String displayName) {
        pendingDeletions.put(player.getUniqueId(), itemKey);
        pendingSlots.put(player.getUniqueId(), shopSlot);
        pendingNames.put(player.getUniqueId(), displayName);

        Inventory inv = Bukkit.createInventory(null, 9, CONFIRM_TITLE);

        // Show clean item (recolored name, no lore)
        ItemStack cleanItem = displayItem.clone();
        ItemMeta cleanMeta = cleanItem.getItemMeta();
        if (cleanMeta != null) {
            // The name is stripped of its colours and recoloured purple. An item with no display
            // name uses its material name with spaces, so DIAMOND_SWORD becomes "DIAMOND SWORD".
            String name = cleanMeta.hasDisplayName() ? ChatUtils.stripColor(cleanMeta.getDisplayName())
                    : cleanItem.getType().name().replace("_", " ");
            cleanMeta.setDisplayName(ChatUtils.color("&5" + name));
            // All lore is cleared, which removes both the delete prompt and any lore the item had.
            cleanMeta.setLore(null);
            cleanItem.setItemMeta(cleanMeta);
        }
        inv.setItem(4, cleanItem);

        ItemStack cancelItem = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta cancelMeta = cancelItem.getItemMeta();
        if (cancelMeta != null) {
            cancelMeta.setDisplayName(ChatUtils.color("&cCancel"));
            cancelItem.setItemMeta(cancelMeta);
        }
        inv.setItem(2, cancelItem);

        ItemStack confirmItem = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
        ItemMeta confirmMeta = confirmItem.getItemMeta();
        if (confirmMeta != null) {
            confirmMeta.setDisplayName(ChatUtils.color("&aConfirm"));
            confirmItem.setItemMeta(confirmMeta);
        }
        inv.setItem(6, confirmItem);

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();

        if (!title.equals(DELETE_SHOP_TITLE) && !title.equals(CONFIRM_TITLE))
            return;

        // The click is cancelled before the empty-slot checks, so nothing can be taken from or
        // placed into either menu.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR)
            return;
        if (event.getCurrentItem().getType() == Material.BLACK_STAINED_GLASS_PANE)
            return;

        Player player = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();

        if (title.equals(DELETE_SHOP_TITLE)) {
            ConfigurationSection itemsSection = plugin.getConfig().getConfigurationSection("shop.items");
            if (itemsSection == null)
                return;

            // The key set is copied into a list so it can be reversed. The loop then meets the
            // last matching key first, and the break stops it there.
            List<String> keys = new ArrayList<>(itemsSection.getKeys(false));
            Collections.reverse(keys);
            for (String key : keys) {
                ConfigurationSection itemConfig = itemsSection.getConfigurationSection(key);
                if (itemConfig == null)
                    continue;

                // The last key in config order whose slot matches the clicked slot, the one the
                // menu shows, is offered for deletion.
                if (itemConfig.getInt("slot") == slot) {
                    // A clone is taken so that openConfirmGUI edits a copy rather than the stack
                    // held in the shop menu.
                    ItemStack clickedItem = event.getCurrentItem().clone();
                    ItemMeta clickedMeta = clickedItem.getItemMeta();
                    String displayName;

                    // The name comes from the clicked item first, then from the configured "name",
                    // then from the material. For example, DIAMOND_SWORD becomes "diamond sword"
                    // and then "Diamond Sword".
                    if (clickedMeta != null && clickedMeta.hasDisplayName()) {
                        displayName = clickedMeta.getDisplayName();
                    } else if (itemConfig.contains("name")) {
                        displayName = ChatUtils.color(itemConfig.getString("name", key));
                    } else {
                        String matName = clickedItem.getType().name().toLowerCase().replace("_", " ");
                        String[] words = matName.split(" ");
                        StringBuilder sb = new StringBuilder();
                        for (String w : words) {
                            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
                        }
                        displayName = sb.toString().trim();
                    }

                    openConfirmGUI(player, key, slot, clickedItem, displayName);
                    break;
                }
            }
        } else if (title.equals(CONFIRM_TITLE)) {
            if (slot == 2) { // Cancel
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                pendingDeletions.remove(player.getUniqueId());
                pendingSlots.remove(player.getUniqueId());
                pendingNames.remove(player.getUniqueId());
                player.closeInventory();
                // Cancel returns to a freshly built shop list rather than simply closing.
                openDeleteShop(plugin, player);
            } else if (slot == 6) { // Confirm
                String keyToDelete = pendingDeletions.get(player.getUniqueId());
                // The defaults are only fallbacks, since a key is never stored without its slot
                // and name.
                int itemSlot = pendingSlots.getOrDefault(player.getUniqueId(), -1);
                String itemName = pendingNames.getOrDefault(player.getUniqueId(), keyToDelete);

                if (keyToDelete != null) {
                    ConfigurationSection itemsSection = plugin.getConfig().getConfigurationSection("shop.items");
                    // The section is checked again because it may have been removed since the menu
                    // was opened. In that case an error message is sent and nothing is changed.
                    if (itemsSection != null && itemsSection.contains(keyToDelete)) {
                        // Setting the path to null removes the whole item section, and saveConfig
                        // then writes the change to the config file.
                        plugin.getConfig().set("shop.items." + keyToDelete, null);
                        plugin.saveConfig();

                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
                        // The slot is shown 1-based, so slot 0 appears as "Slot 1".
                        player.sendMessage(ChatUtils.color("&7Item &5" + ChatUtils.stripColor(itemName) + " &7(Slot &5"
                                + (itemSlot + 1) + "&7) has been successfully deleted."));
                    } else {
                        player.sendMessage(ChatUtils.color("&cError: Item not found in configuration."));
                    }
                }
                // The pending entries are removed whether or not a deletion took place.
                pendingDeletions.remove(player.getUniqueId());
                pendingSlots.remove(player.getUniqueId());
                pendingNames.remove(player.getUniqueId());

                // Reopen shop to show updated items
                player.closeInventory();
                // The list is rebuilt from the updated config, so the deleted item no longer
                // appears.
                openDeleteShop(plugin, player);
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // This also clears the selection when the player closes the confirmation menu without
        // choosing, so a later Confirm cannot act on a stale key.
        if (event.getView().getTitle().equals(CONFIRM_TITLE)) {
            UUID uuid = event.getPlayer().getUniqueId();
            pendingDeletions.remove(uuid);
            pendingSlots.remove(uuid);
            pendingNames.remove(uuid);
        }
    }
}
