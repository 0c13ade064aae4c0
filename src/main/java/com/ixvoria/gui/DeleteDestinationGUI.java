/*
 * Lets a player delete an AFK world or AFK zone destination by picking it from a 54-slot chest
 * menu and then approving it in a 9-slot confirmation menu. openGUI lists the destinations of one
 * type, sorted by index, in slots from 0 upward. onInventoryClick rebuilds that same list to map
 * the clicked slot back to a destination, then opens the confirmation menu. The chosen index and
 * type are held per player in two maps until Cancel, Confirm or closing the confirmation menu
 * removes them. Menus are told apart only by their view titles, so the three title constants are
 * what link the methods together.
 */
package com.ixvoria.gui;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.models.AFKDestination;
import com.ixvoria.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DeleteDestinationGUI implements Listener {

    private final IxvoRiaPlugin plugin;
    public static final String GUI_TITLE_WORLD = ChatUtils.color("&cDelete AFK World");
    public static final String GUI_TITLE_ZONE = ChatUtils.color("&cDelete AFK Zone");
    /**
     * This title is not passed through ChatUtils.color, unlike the other two, and the click and
     * close handlers compare it by exact string equality.
     */
    public static final String CONFIRM_TITLE = "Confirm Deletion";

    /**
     * Keyed by player UUID. It is written together with pendingDeletionType in openConfirmGUI and
     * removed together with it in every clearing path.
     */
    private final Map<UUID, Integer> pendingDeletions = new HashMap<>();
    private final Map<UUID, AFKDestination.DestinationType> pendingDeletionType = new HashMap<>();

    public DeleteDestinationGUI(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    public static void openGUI(IxvoRiaPlugin plugin, Player player, AFKDestination.DestinationType filterType) {
        String title = (filterType == AFKDestination.DestinationType.WORLD) ? GUI_TITLE_WORLD : GUI_TITLE_ZONE;
        Inventory inv = Bukkit.createInventory(null, 54, title);

        // Filtering by type and sorting by index must match the list built in onInventoryClick,
        // because a clicked slot is turned back into a destination by its position in this list.
        List<AFKDestination> destinations = plugin.getDataManager().getAllDestinations().stream()
                .filter(d -> d.getType() == filterType)
                .sorted(Comparator.comparingInt(AFKDestination::getIndex))
                .collect(Collectors.toList());

        int slot = 0;
        for (AFKDestination dest : destinations) {
            // Only the first 54 destinations, in index order, get an icon. Any further ones are
            // not shown in this menu.
            if (slot >= 54)
                break;

            ItemStack item;
            String name;

            if (dest.getType() == AFKDestination.DestinationType.WORLD) {
                item = new ItemStack(Material.AMETHYST_BLOCK);
                name = "&5AFK World #" + dest.getIndex();
            } else {
                // A zone's icon follows the environment of its center's world. Nether gives
                // netherrack, the End gives end stone, and a normal world, a missing center or an
                // unloaded world falls back to grass.
                Material mat = Material.GRASS_BLOCK;
                if (dest.getCenter() != null && dest.getCenter().getWorld() != null) {
                    World.Environment env = dest.getCenter().getWorld().getEnvironment();
                    if (env == World.Environment.NETHER)
                        mat = Material.NETHERRACK;
                    else if (env == World.Environment.THE_END)
                        mat = Material.END_STONE;
                }
                item = new ItemStack(mat);
                name = "&5AFK Zone #" + dest.getIndex();
            }

            // If the item has no meta, it is placed with its default name and no delete prompt.
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatUtils.color(name));
                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add(ChatUtils.color("&cClick to DELETE this destination!"));
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            inv.setItem(slot, item);
            slot++;
        }

        player.openInventory(inv);
    }

    /**
     * The main menu is still open when this runs. Opening this menu closes it, but its title is
     * not CONFIRM_TITLE, so onInventoryClose leaves the pending entries just stored here in place.
     */
    private void openConfirmGUI(Player player, AFKDestination dest, ItemStack displayItem) {
        pendingDeletions.put(player.getUniqueId(), dest.getIndex());
        pendingDeletionType.put(player.getUniqueId(), dest.getType());

        Inventory inv = Bukkit.createInventory(null, 9, CONFIRM_TITLE);

        // Show clean item (without the lore from the main menu)
        ItemStack cleanItem = displayItem.clone();
        ItemMeta cleanMeta = cleanItem.getItemMeta();
        if (cleanMeta != null) {
            // Only lines containing the delete prompt are removed, and the lore is cleared only
            // when nothing is left. Any other line stays, including the blank spacer that openGUI
            // adds.
            List<String> lore = cleanMeta.hasLore() ? new ArrayList<>(cleanMeta.getLore()) : new ArrayList<>();
            lore.removeIf(l -> l.contains("Click to DELETE"));
            cleanMeta.setLore(lore.isEmpty() ? null : lore);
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

        // One handler serves all three menus. Clicks in any other inventory are left untouched.
        if (!title.equals(GUI_TITLE_WORLD) && !title.equals(GUI_TITLE_ZONE) && !title.equals(CONFIRM_TITLE))
            return;

        // The click is cancelled before the empty-slot checks, so items in these menus can never
        // be moved, including clicks that do nothing else.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR)
            return;
        if (event.getCurrentItem().getType() == Material.BLACK_STAINED_GLASS_PANE)
            return;

        Player player = (Player) event.getWhoClicked();
        // In the confirmation menu, raw slots 2 and 6 are the Cancel and Confirm panes of the top
        // inventory.
        int slot = event.getRawSlot();

        if (title.equals(GUI_TITLE_WORLD) || title.equals(GUI_TITLE_ZONE)) {
            AFKDestination.DestinationType filterType = title.equals(GUI_TITLE_WORLD)
                    ? AFKDestination.DestinationType.WORLD
                    : AFKDestination.DestinationType.ZONE;

            // The list is rebuilt from current data rather than stored. For example, with zones
            // indexed 3, 7 and 9 shown in slots 0, 1 and 2, a click on slot 1 selects zone #7.
            List<AFKDestination> destinations = plugin.getDataManager().getAllDestinations().stream()
                    .filter(d -> d.getType() == filterType)
                    .sorted(Comparator.comparingInt(AFKDestination::getIndex))
                    .collect(Collectors.toList());

            if (slot >= 0 && slot < destinations.size()) {
                AFKDestination dest = destinations.get(slot);
                // The clicked icon is passed on so the confirmation menu shows the same block and
                // name.
                openConfirmGUI(player, dest, event.getCurrentItem());
            }
        } else if (title.equals(CONFIRM_TITLE)) {
            if (slot == 2) { // Cancel
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                // The type is read before the entries are removed, so the matching list can be
                // reopened afterwards.
                AFKDestination.DestinationType type = pendingDeletionType.get(player.getUniqueId());
                pendingDeletions.remove(player.getUniqueId());
                pendingDeletionType.remove(player.getUniqueId());
                // Closing fires onInventoryClose for the confirmation title. That handler removes
                // the same entries again, which has no further effect.
                player.closeInventory();
                if (type != null)
                    openGUI(plugin, player, type);
            } else if (slot == 6) { // Confirm
                Integer index = pendingDeletions.get(player.getUniqueId());
                AFKDestination.DestinationType type = pendingDeletionType.get(player.getUniqueId());

                if (index != null && type != null) {
                    // The destination is looked up again by index. If it no longer exists, nothing
                    // is deleted, but the pending state is still cleared and the list is reopened.
                    AFKDestination dest = plugin.getDataManager().getDestination(index);
                    if (dest != null) {
                        if (type == AFKDestination.DestinationType.WORLD) {
                            boolean success = plugin.getWorldManager().deleteAfkWorld(dest.getWorldName());
                            // The destination record is removed whatever deleteAfkWorld returns.
                            // The success flag only chooses the message and sound.
                            plugin.getDataManager().deleteDestination(index);

                            if (success) {
                                player.sendMessage(ChatUtils
                                        .color("&7AFK World &5#" + index + " &7and its files have been deleted successfully."));
                                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 0.8f);
                            } else {
                                player.sendMessage(ChatUtils.color("&cFailed to delete the world or its files!"));
                                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                            }
                        } else {
                            // EVICT PLAYERS IN THIS ZONE
                            for (Player p : Bukkit.getOnlinePlayers()) {
                                // Eviction runs before deleteDestination, while the zone record
                                // still exists. Only AFK players whose zone equals the deleted
                                // index are affected.
                                if (plugin.getAfkManager().isAfk(p)) {
                                    if (plugin.getAfkManager().getPlayerZone(p.getUniqueId()) == index.intValue()) {
                                        plugin.getAfkManager().evictPlayer(p);
                                    }
                                }
                            }

                            plugin.getDataManager().deleteDestination(index);
                            player.sendMessage(ChatUtils.color("&7AFK Zone &5#" + index + " &7deleted successfully."));
                            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 0.8f);
                        }
                    }
                    pendingDeletions.remove(player.getUniqueId());
                    pendingDeletionType.remove(player.getUniqueId());

                    // Re-open the GUI to show updated list
                    player.closeInventory();
                    // The type is known to be non-null here, so the reopened list has the same
                    // type as the one the player came from.
                    openGUI(plugin, player, type);
                } else {
                    // If no pending entry exists, Confirm only closes the menu.
                    player.closeInventory();
                }
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // This also covers a player closing the confirmation menu without choosing, so stale
        // selections are never reused on a later Confirm.
        if (event.getView().getTitle().equals(CONFIRM_TITLE)) {
            UUID uuid = event.getPlayer().getUniqueId();
            pendingDeletions.remove(uuid);
            pendingDeletionType.remove(uuid);
        }
    }
}
