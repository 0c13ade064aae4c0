package com.ixvoria.command;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.utils.ChatUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /shards: tells the player their own shard balance, using the configurable message.
 */
public class ShardsCommand implements CommandExecutor, TabCompleter {

    private final IxvoRiaPlugin plugin;

    public ShardsCommand(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatUtils.color("&cThis command can only be run by players."));
            return true;
        }

        // Read from the live config on every use, so an edited message applies after a reload.
        String msg = plugin.getConfigManager().getConfigString("messages.shard-balance",
                "&7You currently have &5%shards% &7shards.");
        int shards = plugin.getDataManager().getShards(player.getUniqueId());
        player.sendMessage(ChatUtils.color(msg.replace("%shards%", String.valueOf(shards))));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return Collections.emptyList();
    }
}
