/*
 * Adds shards to an online player's balance when an op asks. The checks run in order: permission,
 * then argument shape, then target, then amount. Each failure sends one error and stops, so
 * addShards only runs with a found player and an amount of at least 1, and then both the sender
 * and the receiver get a message.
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

/**
 * Handles /give shards <player> <amount> for ops only; the console counts as an op. The receiving
 * player must be online.
 */
public class GiveCommand implements CommandExecutor, TabCompleter {

    private final IxvoRiaPlugin plugin;

    public GiveCommand(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            AFKDestinationCommand.sendError(sender, "You do not have permission to use this command.");
            return true;
        }

        // The subcommand word is matched ignoring case, so "SHARDS" also works. Exactly three
        // words are needed, for example /give shards Steve 10.
        if (args.length != 3 || !args[0].equalsIgnoreCase("shards")) {
            AFKDestinationCommand.sendError(sender, "Usage: /give shards <player> <amount>");
            return true;
        }

        // Bukkit.getPlayer only searches online players, so a player who is offline is reported as
        // not found even if they have a stored balance.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            AFKDestinationCommand.sendError(sender, "Player not found: " + args[1]);
            return true;
        }

        int amount;
        try {
            // parseInt rejects decimals such as 2.5 and values outside the int range such as
            // 3000000000, and both are reported as an invalid amount.
            amount = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            AFKDestinationCommand.sendError(sender, "Invalid amount: " + args[2]);
            return true;
        }
        // Giving nothing or a negative amount is refused; /set shards lowers a balance instead.
        if (amount < 1) {
            AFKDestinationCommand.sendError(sender, "Amount must be at least 1.");
            return true;
        }

        // The balance is keyed by the target's UUID, not by the name that was typed.
        plugin.getDataManager().addShards(target.getUniqueId(), amount);
        sender.sendMessage(ChatUtils.color("&7Gave &5" + amount + " &7shards to &5" + target.getName() + "&7."));
        target.sendMessage(ChatUtils.color("&7You received &5" + amount + " &7shards."));
        // Only a player sender hears the confirmation sound; the console gets the text alone.
        if (sender instanceof Player p)
            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-ops get no suggestions, matching the permission check in onCommand.
        if (!sender.isOp())
            return Collections.emptyList();

        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0], Collections.singletonList("shards"), new ArrayList<>());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("shards")) {
            List<String> names = new ArrayList<>();
            // Only online players are suggested, which matches the lookup in onCommand.
            for (Player p : Bukkit.getOnlinePlayers()) {
                names.add(p.getName());
            }
            return StringUtil.copyPartialMatches(args[1], names, new ArrayList<>());
        }
        // Sample amounts only; any whole number of at least 1 is accepted.
        if (args.length == 3 && args[0].equalsIgnoreCase("shards")) {
            return StringUtil.copyPartialMatches(args[2], List.of("1", "5", "10", "50", "100"), new ArrayList<>());
        }
        return Collections.emptyList();
    }
}
