package com.ixvoria.command;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.gui.DeleteDestinationGUI;
import com.ixvoria.gui.DeleteShopGUI;
import com.ixvoria.models.AFKDestination;
import com.ixvoria.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * Handles /delete for ops only. The afkworld, ixvoria and afkshop item forms open the matching
 * delete menu; /delete ixvoria <index> removes a zone at once, without a menu.
 */
public class DeleteCommand implements CommandExecutor, TabCompleter {

    private final IxvoRiaPlugin plugin;

    public DeleteCommand(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            AFKDestinationCommand.sendError(sender, "You do not have permission to use this command.");
            return true;
        }

        // The direct form needs no menu, so the console may use it too.
        if (args.length == 2 && args[0].equalsIgnoreCase("ixvoria")) {
            int index;
            try {
                index = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                AFKDestinationCommand.sendError(sender, "Invalid index: " + args[1]);
                return true;
            }

            // Only ZONE destinations are deleted here; worlds go through the menu, which also
            // removes their files.
            AFKDestination dest = plugin.getDataManager().getDestination(index);
            if (dest == null || dest.getType() != AFKDestination.DestinationType.ZONE) {
                AFKDestinationCommand.sendError(sender, "AFK Zone #" + index + " does not exist.");
                return true;
            }

            // Online AFK players in this zone are evicted before the record is removed, as the
            // delete menu's confirm does.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (plugin.getAfkManager().isAfk(p) && plugin.getAfkManager().getPlayerZone(p.getUniqueId()) == index) {
                    plugin.getAfkManager().evictPlayer(p);
                }
            }

            plugin.getDataManager().deleteDestination(index);
            sender.sendMessage(ChatUtils.color("&7AFK Zone &5#" + index + " &7deleted successfully."));
            if (sender instanceof Player p)
                p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
            return true;
        }

        boolean world = args.length == 1 && args[0].equalsIgnoreCase("afkworld");
        boolean zone = args.length == 1 && args[0].equalsIgnoreCase("ixvoria");
        boolean shop = args.length == 2 && args[0].equalsIgnoreCase("afkshop") && args[1].equalsIgnoreCase("item");
        if (!world && !zone && !shop) {
            AFKDestinationCommand.sendError(sender, "Usage: /delete <afkworld | ixvoria [index] | afkshop item>");
            return true;
        }

        // The remaining forms open a menu, so they need a player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatUtils.color("&cThis command can only be run by players."));
            return true;
        }

        if (shop) {
            DeleteShopGUI.openDeleteShop(plugin, player);
        } else {
            DeleteDestinationGUI.openGUI(plugin, player,
                    world ? AFKDestination.DestinationType.WORLD : AFKDestination.DestinationType.ZONE);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-ops get no suggestions, matching the permission check in onCommand.
        if (!sender.isOp())
            return Collections.emptyList();

        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0], List.of("afkworld", "ixvoria", "afkshop"),
                    new ArrayList<>());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("afkshop")) {
            return StringUtil.copyPartialMatches(args[1], Collections.singletonList("item"), new ArrayList<>());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("ixvoria")) {
            List<String> indices = new ArrayList<>();
            // Only ZONE destinations can be deleted by index.
            for (AFKDestination dest : plugin.getDataManager().getAllDestinations()) {
                if (dest.getType() == AFKDestination.DestinationType.ZONE) {
                    indices.add(String.valueOf(dest.getIndex()));
                }
            }
            return StringUtil.copyPartialMatches(args[1], indices, new ArrayList<>());
        }
        return Collections.emptyList();
    }
}
