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
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * Handles /create afkworld and /create ixvoria <X-X> <Y-Y> <Z-Z> for ops only. Both take the next
 * free destination index.
 */
public class CreateCommand implements CommandExecutor, TabCompleter {

    private final IxvoRiaPlugin plugin;

    public CreateCommand(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Parses "below-above", e.g. "5-3" gives {5, 3}. Returns null unless it is exactly two whole
     * numbers; since '-' is the separator, neither can be negative.
     */
    private int[] parseExtent(String arg) {
        String[] parts = arg.split("-");
        if (parts.length != 2)
            return null;
        try {
            return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            AFKDestinationCommand.sendError(sender, "You do not have permission to use this command.");
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("afkworld")) {
            // The world is named after its index, e.g. index 3 gives afk_world_3, the pattern
            // DataManager's folder scan recognises.
            int index = plugin.getDataManager().getNextDestinationIndex();
            String worldName = "afk_world_" + index;
            if (!plugin.getWorldManager().createAfkWorld(worldName)) {
                AFKDestinationCommand.sendError(sender, "Failed to create AFK World #" + index + ".");
                return true;
            }
            plugin.getDataManager().saveDestinationWorld(index, worldName);
            sender.sendMessage(ChatUtils.color("&7AFK World &5#" + index + " &7created successfully."));
            if (sender instanceof Player p)
                p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
            return true;
        }

        if (args.length >= 1 && args[0].equalsIgnoreCase("ixvoria")) {
            // The zone is centred on the sender's position, so it needs a player.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatUtils.color("&cThis command can only be run by players."));
                return true;
            }

            int[] x = null, y = null, z = null;
            if (args.length == 4) {
                x = parseExtent(args[1]);
                y = parseExtent(args[2]);
                z = parseExtent(args[3]);
            }
            if (x == null || y == null || z == null) {
                AFKDestinationCommand.sendError(sender, "Usage: /create ixvoria <X-X> <Y-Y> <Z-Z>");
                return true;
            }

            int index = plugin.getDataManager().getNextDestinationIndex();
            plugin.getDataManager().saveDestinationZone(index, player.getLocation(), x[0], x[1], y[0], y[1], z[0], z[1]);
            player.sendMessage(ChatUtils.color("&7AFK Zone &5#" + index + " &7created successfully."));
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
            return true;
        }

        AFKDestinationCommand.sendError(sender, "Usage: /create <afkworld | ixvoria <X-X> <Y-Y> <Z-Z>>");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-ops get no suggestions, matching the permission check in onCommand.
        if (!sender.isOp())
            return Collections.emptyList();

        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0], List.of("afkworld", "ixvoria"), new ArrayList<>());
        }
        // Sample extents for each of the three axes; any "below-above" pair is accepted.
        if (args.length <= 4 && args[0].equalsIgnoreCase("ixvoria")) {
            return StringUtil.copyPartialMatches(args[args.length - 1], List.of("5-5", "10-10", "3-3"),
                    new ArrayList<>());
        }
        return Collections.emptyList();
    }
}
