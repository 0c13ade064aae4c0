/*
 * Carries out the two op-only set forms. It sorts the arguments into the shards or afkshards gain
 * form and reads the target and amount from the last two positions. It checks that the player is
 * online and that the amount is a whole number of at least 0, then writes either the balance or
 * the custom gain through DataManager under the target's UUID. Every outcome, each error included,
 * returns true, so Bukkit never prints the command's own usage text. Tab completion follows the
 * same argument positions.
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
 * Handles /set shards <player> <amount> and /set afkshards gain <player> <amount> for ops only;
 * the console counts as an op. The player must be online.
 */
public class SetCommand implements CommandExecutor, TabCompleter {

    private final IxvoRiaPlugin plugin;

    public SetCommand(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            AFKDestinationCommand.sendError(sender, "You do not have permission to use this command.");
            return true;
        }

        // True only for exactly four arguments, so '/set afkshards gain Steve' (three) is not gain
        // and, since args[0] is not shards, gets the general usage message.
        boolean gain = args.length == 4 && args[0].equalsIgnoreCase("afkshards") && args[1].equalsIgnoreCase("gain");
        if (!gain && (args.length == 0 || !args[0].equalsIgnoreCase("shards"))) {
            AFKDestinationCommand.sendError(sender, "Usage: /set <shards <player> <amount> | afkshards gain <player> <amount>>");
            return true;
        }
        // Only the shards form gets here; '/set shards Steve' has two arguments and gets this
        // narrower message.
        if (!gain && args.length != 3) {
            AFKDestinationCommand.sendError(sender, "Usage: /set shards <player> <amount>");
            return true;
        }

        // Both forms end with <player> <amount>, so the last two arguments are read the same way.
        String name = args[args.length - 2];
        String amountArg = args[args.length - 1];

        // The player is checked before the amount, so a bad name is reported first even when the
        // amount is also invalid.
        Player target = Bukkit.getPlayer(name);
        if (target == null) {
            AFKDestinationCommand.sendError(sender, "Player not found: " + name);
            return true;
        }

        int amount;
        try {
            // parseInt rejects fractions and values beyond the int range, such as 2.5 or
            // 3000000000, and these end in the invalid amount message.
            amount = Integer.parseInt(amountArg);
        } catch (NumberFormatException e) {
            AFKDestinationCommand.sendError(sender, "Invalid amount: " + amountArg);
            return true;
        }
        // Zero is allowed for both: an empty balance, or a custom gain of nothing per interval.
        if (amount < 0) {
            AFKDestinationCommand.sendError(sender, "Amount must be at least 0.");
            return true;
        }

        if (gain) {
            plugin.getDataManager().setCustomShardsGain(target.getUniqueId(), amount);
            sender.sendMessage(ChatUtils.color("&7Set &5" + target.getName() + "&7's AFK shards gain to &5" + amount
                    + " &7shards/min."));
        } else {
            plugin.getDataManager().setShards(target.getUniqueId(), amount);
            sender.sendMessage(ChatUtils.color("&7Set &5" + target.getName() + "&7's shards to &5" + amount + "&7."));
        }
        // The console only gets the message, since the sound is played at a player's location.
        if (sender instanceof Player p)
            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.isOp())
            return Collections.emptyList();

        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0], List.of("shards", "afkshards"), new ArrayList<>());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("afkshards")) {
            return StringUtil.copyPartialMatches(args[1], Collections.singletonList("gain"), new ArrayList<>());
        }

        // <player> is the word after "shards" or "afkshards gain", and <amount> the word after it.
        boolean shards = args[0].equalsIgnoreCase("shards");
        // At least two arguments exist here, because the one-argument case returned above, so
        // args[1] can be read.
        boolean gain = args[0].equalsIgnoreCase("afkshards") && args[1].equalsIgnoreCase("gain");
        String last = args[args.length - 1];

        // For example, '/set afkshards gain St' has three arguments, so online names beginning
        // with St, in any case, are offered.
        if ((shards && args.length == 2) || (gain && args.length == 3)) {
            List<String> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                names.add(p.getName());
            }
            return StringUtil.copyPartialMatches(last, names, new ArrayList<>());
        }
        // Sample amounts only; any whole number of at least 0 is accepted.
        if ((shards && args.length == 3) || (gain && args.length == 4)) {
            return StringUtil.copyPartialMatches(last, List.of("1", "5", "10", "50", "100"), new ArrayList<>());
        }
        return Collections.emptyList();
    }
}
