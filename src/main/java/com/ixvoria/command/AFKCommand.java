/*
 * Handles /afk for players only. With no argument it checks that some destination exists and opens
 * the destinations menu; otherwise it reads a single whole number and passes it to the AFK
 * manager's toggle. Tab completion suggests the stored destination indices, filtered by what has
 * been typed.
 */
package com.ixvoria.command;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.gui.DestinationsGUI;
import com.ixvoria.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * Handles /afk [index]: without an index it opens the destinations menu, with one it toggles AFK
 * for that destination.
 */
public class AFKCommand implements CommandExecutor, TabCompleter {

    private final IxvoRiaPlugin plugin;

    public AFKCommand(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are refused here because every later path opens a menu, plays
        // a sound or toggles AFK for a Player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatUtils.color("&cThis command can only be run by players."));
            return true;
        }

        if (args.length == 0) {
            // This check runs before the menu opens, so the player gets a refusal and the villager
            // sound instead of an empty menu.
            if (!plugin.getAfkManager().hasAnyDestination()) {
                player.sendMessage(ChatUtils.color("&cThere are no AFK Destinations yet."));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                return true;
            }
            DestinationsGUI.openGUI(plugin, player);
            return true;
        }

        // Exactly one whole number is accepted; extra words or a non-number get the usage line.
        // Whether the destination exists is left to toggleAFK.
        Integer index = null;
        if (args.length == 1) {
            try {
                // Integer.parseInt accepts a leading sign, so "-2" becomes -2 and reaches
                // toggleAFK, while "2.5" or "abc" leave index null.
                index = Integer.parseInt(args[0]);
            } catch (NumberFormatException ignored) {
            }
        }
        if (index == null) {
            player.sendMessage(ChatUtils.color("&cUsage: /afk [index]"));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        plugin.getAfkManager().toggleAFK(player, index);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> indices = new ArrayList<>();
            // Indices come from the data manager, not the AFK manager used in onCommand. For
            // example, with stored 1, 2 and 12, typing "1" suggests 1 and 12.
            for (int idx : plugin.getDataManager().getAllDestinationIndices()) {
                indices.add(String.valueOf(idx));
            }
            return StringUtil.copyPartialMatches(args[0], indices, new ArrayList<>());
        }
        // Only the first argument is completed, since onCommand turns away anything longer.
        return Collections.emptyList();
    }
}
