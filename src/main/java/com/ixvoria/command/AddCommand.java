/*
 * Adds an item to the AFK shop configuration from an op player's command. onCommand checks sender,
 * permission, argument shape, slot, price and main-hand item in that order, and stops at the first
 * failure with a red message and a villager sound. On success it writes slot, price, the held item
 * and an optional command under one key in the plugin config, then saves. It confirms with the
 * item's display name or a name built by formatMaterialName, and onTabComplete suggests keywords,
 * slots, prices and commands position by position.
 */
package com.ixvoria.command;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.StringUtil;

public class AddCommand implements CommandExecutor, TabCompleter {

    private final IxvoRiaPlugin plugin;

    /**
     * Bounds for the 1-based slot the player types; the value is stored 0-based, so 1..54 becomes
     * 0..53.
     */
    private static final int MIN_SLOT = 1;
    private static final int MAX_SLOT = 54;

    public AddCommand(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players can run this, because the item to add is taken from the sender's main hand.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatUtils.color("&cThis command can only be run by players."));
            return true;
        }

        if (!player.isOp()) {
            player.sendMessage(ChatUtils.color("&cYou do not have permission to use this command."));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        // /add afkshop item <slot> <price> [command...]
        if (args.length < 4 ||
                !args[0].equalsIgnoreCase("afkshop") ||
                !args[1].equalsIgnoreCase("item")) {
            // Fewer than four arguments, or a wrong first or second keyword, ends here; the
            // keywords match case-insensitively, so 'AFKSHOP ITEM' passes.
            player.sendMessage(ChatUtils.color("&cUsage: /add afkshop item <slot> <price> [command...]"));
            player.sendMessage(ChatUtils.color("&7Example: /add afkshop item 1 1000 gamemode 1"));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        int slot;
        try {
            slot = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatUtils.color("&cInvalid slot number: " + args[2]));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        if (slot < MIN_SLOT || slot > MAX_SLOT) {
            player.sendMessage(ChatUtils.color("&cSlot must be between " + MIN_SLOT + " and " + MAX_SLOT + "."));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        int price;
        try {
            // Negative prices are clamped rather than rejected, e.g. -50 becomes 0; only
            // non-numbers or values past int range reach the catch.
            price = Math.max(0, Integer.parseInt(args[3]));
        } catch (NumberFormatException e) {
            player.sendMessage(ChatUtils.color("&cInvalid price: " + args[3] + ". Must be a number."));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        ItemStack heldItem = player.getInventory().getItemInMainHand();
        // isAir covers every air variant, so an empty hand is caught even when the stack itself is
        // not null.
        if (heldItem == null || heldItem.getType().isAir()) {
            player.sendMessage(ChatUtils.color("&cYou must be holding an item in your main hand!"));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        // Everything from the fifth argument on is joined with single spaces, e.g. 'gamemode 1'
        // from '... 1 1000 gamemode 1'; with exactly four arguments it stays empty, and the
        // confirmation reports no command.
        String commandStr = "";
        if (args.length >= 5) {
            StringBuilder sb = new StringBuilder();
            for (int i = 4; i < args.length; i++) {
                if (i > 4)
                    sb.append(" ");
                sb.append(args[i]);
            }
            commandStr = sb.toString().trim();
        }

        int invSlot = slot - 1;
        // The key combines material and 1-based slot, e.g. a diamond sword at slot 1 gives
        // 'diamond_sword_slot1' with stored slot 0; re-adding the same material at that slot
        // overwrites the entry, while a different material makes a separate key with the same
        // slot.
        String itemKey = heldItem.getType().name().toLowerCase() + "_slot" + slot;

        FileConfiguration config = plugin.getConfig();
        String basePath = "shop.items." + itemKey;

        // The whole ItemStack is stored so its meta is kept, and the config is saved only after
        // all four values are set.
        config.set(basePath + ".slot", invSlot);
        config.set(basePath + ".price", price);
        config.set(basePath + ".original_item", heldItem);
        config.set(basePath + ".command", commandStr);

        plugin.saveConfig();

        ItemMeta meta = heldItem.getItemMeta();
        String formattedItem;
        if (meta != null && meta.hasDisplayName()) {
            formattedItem = meta.getDisplayName();
        } else {
            formattedItem = formatMaterialName(heldItem.getType().name());
        }

        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.2f);
        String commandMsg = commandStr.isEmpty() ? "&7No command set." : "&7Command: &5/" + commandStr;
        player.sendMessage(ChatUtils.color("&7Item &5" + formattedItem +
                " &7has been added to the AFK Shop at slot &5" + slot +
                " &7with price &5" + price + " &7shards. " + commandMsg));

        return true;
    }

    /**
     * Splits on underscores and capitalises each word, e.g. DIAMOND_SWORD becomes 'Diamond Sword';
     * empty pieces from doubled underscores are skipped and the trailing space is trimmed.
     */
    private String formatMaterialName(String materialName) {
        String[] words = materialName.replace("_", " ").toLowerCase().split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w.isEmpty())
                continue;
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
        }
        return sb.toString().trim();
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player) || !sender.isOp())
            return Collections.emptyList();

        if (args.length == 1) {
            // copyPartialMatches keeps only candidates that start with what was typed, ignoring
            // case.
            return StringUtil.copyPartialMatches(args[0],
                    Collections.singletonList("afkshop"),
                    new ArrayList<>());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("afkshop")) {
            return StringUtil.copyPartialMatches(args[1],
                    Collections.singletonList("item"),
                    new ArrayList<>());
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("afkshop") &&
                args[1].equalsIgnoreCase("item")) {
            List<String> slots = new ArrayList<>();
            // Offers every slot from 1 to 54; typing '5' narrows the list to 5 and 50 through 54.
            for (int i = MIN_SLOT; i <= MAX_SLOT; i++) {
                slots.add(String.valueOf(i));
            }
            return StringUtil.copyPartialMatches(args[2], slots, new ArrayList<>());
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("afkshop") &&
                args[1].equalsIgnoreCase("item")) {
            // Prices and command names are hints only; onCommand accepts any integer and any
            // command words.
            return StringUtil.copyPartialMatches(args[3],
                    List.of("100", "500", "1000", "2000", "5000"),
                    new ArrayList<>());
        }
        if (args.length == 5 && args[0].equalsIgnoreCase("afkshop") &&
                args[1].equalsIgnoreCase("item")) {
            return StringUtil.copyPartialMatches(args[4],
                    List.of("gamemode", "give", "tp", "effect", "enchant"),
                    new ArrayList<>());
        }

        return Collections.emptyList();
    }
}
