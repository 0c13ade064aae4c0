/*
 * Handles the op-only /ixvoria command: with no arguments it prints a help list, otherwise it
 * dispatches on the first argument to reload, info or the kill-shards settings. Reload and info
 * are entered when the typed word is a prefix of them but only run on the exact word with no
 * further arguments, while shards must be typed in full. Kill-shards values and the on/off switch
 * are passed to the data manager, and info reads the destination list from it. Anything unmatched
 * gets a usage message plus a villager sound for players, and every path returns true, so Bukkit
 * never falls back to its own usage text.
 */
package com.ixvoria.command;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.models.AFKDestination;
import com.ixvoria.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Handles the /ixvoria command and its subcommands for administrative tasks and plugin info.
 */
public class IxvoRiaCommand implements CommandExecutor, TabCompleter {

    private final IxvoRiaPlugin plugin;

    public IxvoRiaCommand(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked for every sender before anything else; the sound is played only when the sender
        // is a player, since other senders have no location.
        if (!sender.isOp()) {
            sender.sendMessage(ChatUtils.color("&cYou do not have permission to use this command."));
            if (sender instanceof Player p)
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        // With no subcommand the help list is printed; it also lists commands served by other
        // executors, not just this one's subcommands.
        if (args.length == 0) {
            sender.sendMessage(ChatUtils.color("&7&m-------&r &5&lAdvanced AFK Zone v1.4.0 &7&m---------"));
            sender.sendMessage(ChatUtils.color("  &5/ixvoria info &7- Displays version and author info."));
            sender.sendMessage(ChatUtils.color("  &5/ixvoria reload &7- Reloads all configuration files."));
            sender.sendMessage(ChatUtils.color("  &5/afkdestination toggle [index] &7- Enable/Disable entry."));
            sender.sendMessage(
                    ChatUtils.color("  &5/ixvoria shards kill set <shards> <kills> &7- Set kill-shards reward."));
            sender.sendMessage(
                    ChatUtils.color("  &5/ixvoria shards kill enable/disable &7- Toggle kill-shards system."));
            sender.sendMessage(ChatUtils.color("  &5/afkshop &7- Opens the AFK rewards shop."));
            sender.sendMessage(ChatUtils.color("  &5/give shards <player> <amount> &7- Give shards to a player."));
            sender.sendMessage(ChatUtils.color("  &5/set shards <player> <amount> &7- Set a player's shards."));
            sender.sendMessage(ChatUtils.color("  &5/set afkshards gain <player> <amount> &7- Set custom shards/min."));
            sender.sendMessage(ChatUtils.color("  &5/afkshards gain list &7- List players with custom shards."));
            sender.sendMessage(ChatUtils.color("  &5/add afkshop item <slot> <price> [cmd] &7- Add item to shop."));
            sender.sendMessage(ChatUtils.color("  &5/create afkworld &7- Creates the AFK World."));
            sender.sendMessage(
                    ChatUtils.color("  &5/create ixvoria <X-X> <Y-Y> <Z-Z> &7- Creates AFK Zone at your location."));
            sender.sendMessage(ChatUtils.color("  &5/delete afkworld &7- Deletes the AFK World."));
            sender.sendMessage(ChatUtils.color("  &5/delete ixvoria <index> &7- Deletes an AFK Zone."));
            sender.sendMessage(ChatUtils.color("  &5/delete afkshop item &7- Deletes an item from the shop."));
            sender.sendMessage(ChatUtils.color("&7&m-----------------------------------------"));
            return true;
        }

        // Lowercased once so the prefix and exact checks below ignore case, e.g. 'RELOAD' still
        // reloads.
        String sub = args[0].toLowerCase();

        // Any prefix of 'reload' such as 're' enters this branch, but only the full word with
        // nothing after it reloads; 're' or 'reload now' get the usage message.
        if ("reload".startsWith(sub)) {
            if (sub.equals("reload") && args.length == 1) {
                // The reload runs in a fixed sequence: configuration first, then world scanning
                // and registration, then the data reload, then loading all worlds.
                plugin.getConfigManager().loadConfig();
                plugin.getDataManager().scanAndRegisterWorlds();
                plugin.getDataManager().reloadData();
                plugin.getWorldManager().loadAllWorlds();
                sender.sendMessage(ChatUtils.color("&7Plugin reloaded successfully!"));
                return true;
            }
            sender.sendMessage(ChatUtils.color("&cUsage: /ixvoria reload"));
            if (sender instanceof Player)
                ((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        // Same prefix rule as reload: 'inf' gets the usage line and only a lone exact 'info'
        // prints the details.
        if ("info".startsWith(sub)) {
            if (sub.equals("info") && args.length == 1) {
                sender.sendMessage(ChatUtils.color("&7&m-------&r &5&lAdvanced AFK Zone &7- &7Info &7&m-------"));
                sender.sendMessage(ChatUtils.color(""));
                sender.sendMessage(ChatUtils.color("  &7» &5Version: &7" + plugin.getDescription().getVersion()));
                sender.sendMessage(ChatUtils.color("  &7» &5Author: &7ExampleAuthor"));
                sender.sendMessage(
                        ChatUtils.color("  &7» &5License: &7All rights reserved unless explicitly stated."));
                sender.sendMessage(
                        ChatUtils.color("  &7» &5Description: &7High-performance AFK hub."));
                sender.sendMessage(ChatUtils.color(""));

                // Each count is a separate pass over all destinations, filtered by one destination
                // type.
                long worldsCount = plugin.getDataManager().getAllDestinations().stream()
                        .filter(d -> d.getType() == AFKDestination.DestinationType.WORLD).count();
                long zonesCount = plugin.getDataManager().getAllDestinations().stream()
                        .filter(d -> d.getType() == AFKDestination.DestinationType.ZONE).count();

                sender.sendMessage(ChatUtils.color("  &7» &5AFK Worlds: &7" + worldsCount));
                sender.sendMessage(ChatUtils.color("  &7» &5AFK Zones: &7" + zonesCount));
                sender.sendMessage(ChatUtils.color("&7&m---------------------------------------"));
                return true;
            }
            sender.sendMessage(ChatUtils.color("&cUsage: /ixvoria info"));
            if (sender instanceof Player)
                ((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        // Unlike reload and info there is no prefix match, so 'shard' falls through to the general
        // usage at the end.
        if ("shards".equals(sub)) {
            // Needs at least 'shards kill <action>'; a missing action or a second word other than
            // kill gets the usage at the end of this branch.
            if (args.length >= 3 && args[1].equalsIgnoreCase("kill")) {
                String action = args[2].toLowerCase();

                if (action.equals("set")) {
                    // Exactly five arguments are required, e.g. 'shards kill set 10 1' means 10
                    // shards for every 1 kill.
                    if (args.length != 5) {
                        sender.sendMessage(ChatUtils.color("&cUsage: /ixvoria shards kill set <shards> <kills>"));
                        sender.sendMessage(ChatUtils.color("&7Example: &5/ixvoria shards kill set 10 1"));
                        if (sender instanceof Player)
                            ((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_VILLAGER_NO, 1f,
                                    1f);
                        return true;
                    }

                    int shardsAmount, killsAmount;
                    // Both values are parsed before anything is written, so if either is not an
                    // integer or overflows int, neither setting changes.
                    try {
                        shardsAmount = Integer.parseInt(args[3]);
                        killsAmount = Integer.parseInt(args[4]);
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatUtils.color("&cInvalid number!"));
                        if (sender instanceof Player)
                            ((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_VILLAGER_NO, 1f,
                                    1f);
                        return true;
                    }

                    // Zero and negatives are rejected for both values, so this command never sets
                    // a shard amount or kill count below 1.
                    if (shardsAmount <= 0 || killsAmount <= 0) {
                        sender.sendMessage(ChatUtils.color("&cBoth values must be positive numbers!"));
                        if (sender instanceof Player)
                            ((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_VILLAGER_NO, 1f,
                                    1f);
                        return true;
                    }

                    // The two values are stored by separate calls, and the enabled flag is
                    // untouched, so setting values does not switch the system on or off.
                    plugin.getDataManager().setKillShardsAmount(shardsAmount);
                    plugin.getDataManager().setKillsRequired(killsAmount);

                    sender.sendMessage(ChatUtils.color(
                            "&7Kill-Shards configured: &5" + shardsAmount + " &7Shard(s) per &5" + killsAmount
                                    + " &7kill(s)."));
                    if (sender instanceof Player)
                        ((Player) sender).playSound(((Player) sender).getLocation(),
                                Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                    return true;
                }

                if (action.equals("enable") || action.equals("disable")) {
                    // Enable and disable take no extra arguments; 'shards kill enable now' gets
                    // this usage.
                    if (args.length != 3) {
                        sender.sendMessage(ChatUtils.color("&cUsage: /ixvoria shards kill <enable|disable>"));
                        if (sender instanceof Player)
                            ((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_VILLAGER_NO, 1f,
                                    1f);
                        return true;
                    }
                    boolean enable = action.equals("enable");
                    plugin.getDataManager().setKillShardsEnabled(enable);
                    String status = enable ? "&aenabled" : "&cdisabled";
                    sender.sendMessage(ChatUtils.color("&7Kill-Shards system is now " + status + "&7."));
                    // After enabling, the amount and kill count are read back from the data
                    // manager so the sender sees the values now in effect.
                    if (enable) {
                        sender.sendMessage(ChatUtils.color("&7Current config: &5" +
                                plugin.getDataManager().getKillShardsAmount() + " &7Shard(s) per &5" +
                                plugin.getDataManager().getKillsRequired() + " &7kill(s)."));
                    }
                    if (sender instanceof Player)
                        ((Player) sender).playSound(((Player) sender).getLocation(),
                                Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                    return true;
                }

                // Any third word other than set, enable or disable ends here.
                sender.sendMessage(ChatUtils
                        .color("&cUsage: /ixvoria shards kill <set <shards> <kills> | enable | disable>"));
                if (sender instanceof Player)
                    ((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                return true;
            }
            sender.sendMessage(ChatUtils
                    .color("&cUsage: /ixvoria shards kill <set <shards> <kills> | enable | disable>"));
            if (sender instanceof Player)
                ((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        // Reached for any first word that is neither a prefix of reload or info nor exactly
        // shards.
        sender.sendMessage(ChatUtils.color("&cUsage: /ixvoria <info | reload | toggle | shards>"));
        if (sender instanceof Player)
            ((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-op senders get no suggestions, mirroring the permission check in onCommand.
        if (!sender.isOp())
            return Collections.emptyList();

        if (args.length == 1) {
            // Candidates are filtered by case-insensitive prefix against what has been typed so
            // far.
            return StringUtil.copyPartialMatches(args[0], Arrays.asList("info", "reload", "shards"),
                    new ArrayList<>());
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("shards")) {
            return StringUtil.copyPartialMatches(args[1], Collections.singletonList("kill"),
                    new ArrayList<>());
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("shards") && args[1].equalsIgnoreCase("kill")) {
            return StringUtil.copyPartialMatches(args[2], Arrays.asList("set", "enable", "disable"),
                    new ArrayList<>());
        }

        if (args.length == 4 && args[0].equalsIgnoreCase("shards") &&
                args[2].equalsIgnoreCase("set")) {
            // Shard and kill numbers here are sample values only; onCommand accepts any positive
            // integers.
            return StringUtil.copyPartialMatches(args[3], Arrays.asList("1", "5", "10", "50", "100"),
                    new ArrayList<>());
        }

        if (args.length == 5 && args[0].equalsIgnoreCase("shards") &&
                args[2].equalsIgnoreCase("set")) {
            return StringUtil.copyPartialMatches(args[4], Arrays.asList("1", "5", "10", "25", "50"),
                    new ArrayList<>());
        }

        return Collections.emptyList();
    }
}
