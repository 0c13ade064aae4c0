/*
 * Handles /afkdestination toggle for operators, switching whether AFK destinations accept entry,
 * either one by index or all at once. Destination indices and toggle flags live in the data
 * manager; when entry is turned off, the AFK manager evicts the affected AFK players. Tab
 * completion offers the toggle keyword and then the existing indices.
 */
package com.ixvoria.command;

import com.ixvoria.IxvoRiaPlugin;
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

public class AFKDestinationCommand implements CommandExecutor, TabCompleter {

    private final IxvoRiaPlugin plugin;

    public AFKDestinationCommand(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Sends msg in red and, only when the sender is a player, plays the villager refusal sound at
     * their location; console senders get the text alone.
     */
    static void sendError(CommandSender sender, String msg) {
        sender.sendMessage(ChatUtils.color("&c" + msg));
        if (sender instanceof Player) {
            ((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Access is tied to operator status, not a permission node; every branch returns true, so
        // Bukkit never prints the descriptor usage text.
        if (!sender.isOp()) {
            sendError(sender, "You do not have permission to use this command.");
            return true;
        }

        if (args.length == 0 || !args[0].equalsIgnoreCase("toggle")) {
            sendError(sender, "Usage: /afkdestination toggle [index]");
            return true;
        }

        if (args.length == 1) {
            // /afkdestination toggle — global AFK Destination entry toggle (all destinations)
            List<Integer> indices = plugin.getDataManager().getAllDestinationIndices();
            if (indices.isEmpty()) {
                sendError(sender, "There are no AFK Destinations to toggle.");
                return true;
            }
            // Determine new state: if any is enabled, disable all; otherwise enable all
            boolean anyEnabled = indices.stream().anyMatch(i -> plugin.getDataManager().getDestinationToggle(i));
            // If any destination is enabled, all are disabled; otherwise all are enabled. Example:
            // flags {1: true, 2: false} give anyEnabled true, so both become false and evictAll
            // runs; {1: false, 2: false} makes both true with no eviction.
            boolean newState = !anyEnabled;
            for (int index : indices) {
                plugin.getDataManager().setDestinationToggle(index, newState);
            }
            // If disabling all, evict all players
            if (!newState) {
                plugin.getAfkManager().evictAll();
            }
            String status = newState ? "&aenabled" : "&cdisabled";
            sender.sendMessage(ChatUtils.color("&7Entry to all AFK Destinations is now " + status + "&7."));
            return true;
        }

        if (args.length == 2) {
            // /afkdestination toggle [index]
            int index;
            try {
                // parseInt accepts negative numbers; any index that parses is then checked for
                // existence below.
                index = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                sendError(sender, "Usage: /afkdestination toggle [index] — index must be a number.");
                return true;
            }

            // A null destination means the index is unknown, so no toggle is written for it.
            if (plugin.getDataManager().getDestination(index) == null) {
                sendError(sender, "AFK Destination #" + index + " does not exist.");
                return true;
            }

            boolean currentToggle = plugin.getDataManager().getDestinationToggle(index);
            boolean newToggle = !currentToggle;
            plugin.getDataManager().setDestinationToggle(index, newToggle);

            String status = newToggle ? "&aenabled" : "&cdisabled";
            sender.sendMessage(ChatUtils.color("&7Entry to AFK Destination &5#" + index + " &7is now " + status + "&7."));

            // Only turning entry off evicts; players count as inside when they are AFK and their
            // zone equals this index, and players in other destinations are left alone.
            if (!newToggle) {
                // Evict any AFK players currently in this destination
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (plugin.getAfkManager().isAfk(p) && plugin.getAfkManager().getPlayerZone(p.getUniqueId()) == index) {
                        plugin.getAfkManager().evictPlayer(p);
                    }
                }
            }
            return true;
        }

        sendError(sender, "Usage: /afkdestination toggle [index]");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.isOp()) return Collections.emptyList();
        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0], Collections.singletonList("toggle"), new ArrayList<>());
        }
        // Index suggestions appear only after the literal toggle, and are filtered by the prefix
        // typed so far.
        if (args.length == 2 && args[0].equalsIgnoreCase("toggle")) {
            List<String> indices = new ArrayList<>();
            for (int idx : plugin.getDataManager().getAllDestinationIndices()) {
                indices.add(String.valueOf(idx));
            }
            return StringUtil.copyPartialMatches(args[1], indices, new ArrayList<>());
        }
        return Collections.emptyList();
    }
}
