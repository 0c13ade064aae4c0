/*
 * Opens the shard shop menu for the player who ran /afkshop. Any arguments are ignored, and a
 * non-player sender gets a refusal because the menu needs a player.
 */
package com.ixvoria.command;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.gui.ShopGUI;
import com.ixvoria.utils.ChatUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /afkshop: opens the shard shop for the player.
 */
public class AFKShopCommand implements CommandExecutor, TabCompleter {

    private final IxvoRiaPlugin plugin;

    public AFKShopCommand(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This runs first because ShopGUI.openShop opens an inventory on a Player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatUtils.color("&cThis command can only be run by players."));
            return true;
        }

        ShopGUI.openShop(plugin, player);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The command takes no arguments, so nothing is suggested.
        return Collections.emptyList();
    }
}
