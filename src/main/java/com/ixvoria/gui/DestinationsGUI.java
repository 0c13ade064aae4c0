/*
 * Builds and handles a 54-slot chest menu that lists AFK destinations and lets a player join one
 * or leave the current one. openGUI copies all destinations, sorts them by index, and fills slots
 * 0 to 52 in that order, each icon showing how many online AFK players are assigned to that index.
 * Slot 53 always holds the leave item. onInventoryClick recognises the menu by its title, rebuilds
 * the same sorted list so a raw slot maps back to the destination shown there, and then either
 * leaves AFK or runs the afk command. The mapping only holds if the destination list has not
 * changed since the menu was opened.
 */
package com.ixvoria.gui;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.models.AFKDestination;
import com.ixvoria.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DestinationsGUI implements Listener {

    private final IxvoRiaPlugin plugin;
    /**
     * Any inventory view with exactly this title is treated as this menu, so every click in such a
     * view is cancelled.
     */
    public static final String GUI_TITLE = ChatUtils.color("&5AFK Destinations");

    public DestinationsGUI(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    public static void openGUI(IxvoRiaPlugin plugin, Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, GUI_TITLE);
        
        List<AFKDestination> destinations = new ArrayList<>(plugin.getDataManager().getAllDestinations());
        // Sorting by index fixes the slot order, and onInventoryClick repeats this exact sort to
        // turn a slot back into a destination.
        destinations.sort(Comparator.comparingInt(AFKDestination::getIndex));

        int slot = 0;
        for (AFKDestination dest : destinations) {
            // Slot 53 is kept for the leave item, so at most 53 destinations are shown and any
            // further ones are silently dropped.
            if (slot >= 53) break;

            ItemStack item;
            String name;
            
            if (dest.getType() == AFKDestination.DestinationType.WORLD) {
                item = new ItemStack(Material.AMETHYST_BLOCK);
                name = "&5AFK World #" + dest.getIndex();
            } else {
                // The zone icon follows the environment of the center's world: a nether world
                // gives netherrack, an end world gives end stone, and any other world, or no known
                // world, keeps grass.
                Material mat = Material.GRASS_BLOCK;
                if (dest.getCenter() != null && dest.getCenter().getWorld() != null) {
                    World.Environment env = dest.getCenter().getWorld().getEnvironment();
                    if (env == World.Environment.NETHER) mat = Material.NETHERRACK;
                    else if (env == World.Environment.THE_END) mat = Material.END_STONE;
                }
                item = new ItemStack(mat);
                name = "&5AFK Zone #" + dest.getIndex();
            }

            // Every online player is checked for every destination, so with three players AFK in
            // zone 2 that icon shows "Players inside: 3".
            int count = 0;
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (plugin.getAfkManager().isAfk(p) && plugin.getAfkManager().getPlayerZone(p.getUniqueId()) == dest.getIndex()) {
                    count++;
                }
            }

            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatUtils.color(name));
                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add(ChatUtils.color("&7Players inside: &5" + count));
                lore.add(ChatUtils.color("&eClick to teleport to this destination!"));
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            inv.setItem(slot, item);
            slot++;
        }
        
        ItemStack leaveItem = new ItemStack(Material.BARRIER);
        ItemMeta leaveMeta = leaveItem.getItemMeta();
        if (leaveMeta != null) {
            leaveMeta.setDisplayName(ChatUtils.color("&cLeave AFK Destination"));
            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(ChatUtils.color("&7Click here to safely leave your current"));
            lore.add(ChatUtils.color("&7AFK Zone or World."));
            leaveMeta.setLore(lore);
            leaveItem.setItemMeta(leaveMeta);
        }
        inv.setItem(53, leaveItem);

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(GUI_TITLE)) return;

        // Cancelling before any other check stops items moving even on empty slots or in the
        // player's own inventory below the menu.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        Player player = (Player) event.getWhoClicked();
        // Raw slots 0-53 belong to the GUI itself, higher ones to the player's inventory
        int slot = event.getRawSlot();

        // The leave slot passes the player's current zone to toggleAFK, and the menu closes
        // whether or not the player was AFK.
        if (slot == 53) {
            if (!plugin.getAfkManager().isAfk(player)) {
                player.sendMessage(ChatUtils.color("&cYou are not currently in an AFK Destination!"));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            } else {
                int currentZone = plugin.getAfkManager().getPlayerZone(player.getUniqueId());
                plugin.getAfkManager().toggleAFK(player, currentZone);
            }
            player.closeInventory();
            return;
        }

        List<AFKDestination> destinations = new ArrayList<>(plugin.getDataManager().getAllDestinations());
        destinations.sort(Comparator.comparingInt(AFKDestination::getIndex));

        // Raw slots of the player's inventory start at 54 and fail the slot < 53 test, and empty
        // menu slots have already returned above.
        if (slot >= 0 && slot < destinations.size() && slot < 53) {
            // An AFK player has to use the leave slot first, because joining a second destination
            // is refused here.
            if (plugin.getAfkManager().isAfk(player)) {
                player.sendMessage(ChatUtils.color("&cYou are already in an AFK Zone or World!"));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                player.closeInventory();
                return;
            }

            AFKDestination dest = destinations.get(slot);
            player.closeInventory();
            // Joining runs the afk command as the player rather than calling AfkManager, so
            // whatever that command checks and does still applies.
            Bukkit.dispatchCommand(player, "afk " + dest.getIndex());
        }
    }
}
