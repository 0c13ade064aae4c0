/*
 * Lists, for operators, the players who have a custom shard gain, eight per page, each with their
 * name and shards-per-minute value from the data manager. The requested page is parsed and clamped
 * into range before the slice is printed. Players get a footer whose Prev and Next parts run this
 * same command with the neighbouring page number, so paging goes back through onCommand; console
 * senders get a plain page line instead. Tab completion offers gain and then list.
 */
package com.ixvoria.command;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class AFKShardsGainCommand implements CommandExecutor, TabCompleter {

    private final IxvoRiaPlugin plugin;
    /**
     * Entries shown per page; it sets both the page count and each page's slice.
     */
    private static final int PAGE_SIZE = 8;

    public AFKShardsGainCommand(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(ChatUtils.color("&cYou do not have permission to use this command."));
            if (sender instanceof Player) ((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return true;
        }

        // Only handle /afkshards gain list [page]
        String cmdName = command.getName().toLowerCase();
        // The operator check runs before this name check; returning false for any other command
        // name lets Bukkit show that command's usage.
        if (!cmdName.equals("afkshards")) return false;

        if (args.length < 2 || !args[0].equalsIgnoreCase("gain") || !args[1].equalsIgnoreCase("list")) {
            sender.sendMessage(ChatUtils.color("&cUsage: /afkshards gain list [page]"));
            return true;
        }

        int page = 1;
        if (args.length >= 3) {
            // A page argument that is not a number falls back to the first page rather than
            // reporting an error.
            try { page = Integer.parseInt(args[2]); } catch (NumberFormatException e) { page = 1; }
        }

        List<UUID> players = plugin.getDataManager().getAllCustomShardsGainPlayers();
        if (players.isEmpty()) {
            sender.sendMessage(ChatUtils.color("&7No players have a custom shard gain."));
            return true;
        }

        // Example: 17 players give ceil(17 / 8.0) = 3 pages; a requested page 5 is clamped to 3,
        // so startIdx is 16 and endIdx is min(24, 17) = 17, showing the last player alone. The
        // empty-list return above keeps totalPages at least 1, so the clamps never yield page 0.
        int totalPages = (int) Math.ceil(players.size() / (double) PAGE_SIZE);
        if (page < 1) page = 1;
        if (page > totalPages) page = totalPages;

        int startIdx = (page - 1) * PAGE_SIZE;
        int endIdx = Math.min(startIdx + PAGE_SIZE, players.size());

        sender.sendMessage(ChatUtils.color("&7&m-------&r &5AFK Shards Gain List &7&m---------"));
        if (totalPages > 1) {
            sender.sendMessage(ChatUtils.color("&7Page &5" + page + " &7of &5" + totalPages));
        }
        sender.sendMessage("");

        for (int i = startIdx; i < endIdx; i++) {
            UUID uuid = players.get(i);
            int gain = plugin.getDataManager().getCustomShardsGain(uuid);
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            // When the server has no name for this UUID, the first eight characters of the UUID
            // string are shown instead.
            String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : uuid.toString().substring(0, 8);
            sender.sendMessage(ChatUtils.color("  &7» &5" + name + " &7-> &5" + gain + " &7shards/min"));
        }

        sender.sendMessage("");

        // Pagination footer with clickable prev/next
        if (totalPages > 1) {
            // Clickable components need a player's spigot sender; the pattern variable binds the
            // cast player for that.
            if (sender instanceof Player player) {
                TextComponent line = new TextComponent();

                if (page > 1) {
                    TextComponent left = new TextComponent(
                            ChatUtils.color("&7[&5< Prev&7] ")
                    );
                    left.setClickEvent(new ClickEvent(
                            ClickEvent.Action.RUN_COMMAND, "/afkshards gain list " + (page - 1)
                    ));
                    left.setHoverEvent(new HoverEvent(
                            HoverEvent.Action.SHOW_TEXT,
                            new ComponentBuilder(ChatUtils.color("&7Page " + (page - 1))).create()
                    ));
                    line.addExtra(left);
                } else {
                    // On the first page a blank component takes the Prev button's place ahead of
                    // the page indicator.
                    line.addExtra(new TextComponent(ChatUtils.color("        ")));
                }

                TextComponent pageIndicator = new TextComponent(
                        ChatUtils.color("&7[&5" + page + "/" + totalPages + "&7]")
                );
                line.addExtra(pageIndicator);

                if (page < totalPages) {
                    TextComponent right = new TextComponent(
                            ChatUtils.color(" &7[&5Next >&7]")
                    );
                    // Next is only added below the last page, and clicking it runs the command as
                    // the player, so the op check applies again.
                    right.setClickEvent(new ClickEvent(
                            ClickEvent.Action.RUN_COMMAND, "/afkshards gain list " + (page + 1)
                    ));
                    right.setHoverEvent(new HoverEvent(
                            HoverEvent.Action.SHOW_TEXT,
                            new ComponentBuilder(ChatUtils.color("&7Page " + (page + 1))).create()
                    ));
                    line.addExtra(right);
                }

                player.spigot().sendMessage(line);
            } else {
                sender.sendMessage(ChatUtils.color("&7Page " + page + "/" + totalPages));
            }
        }

        sender.sendMessage(ChatUtils.color("&7&m-----------------------------------------"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions mirror the only accepted form: gain first, then list once gain is typed; the
        // page number is never suggested.
        if (!sender.isOp()) return Collections.emptyList();
        String cmdName = command.getName().toLowerCase();
        if (cmdName.equals("afkshards")) {
            if (args.length == 1) {
                return StringUtil.copyPartialMatches(args[0], Collections.singletonList("gain"), new ArrayList<>());
            }
            if (args.length == 2 && args[0].equalsIgnoreCase("gain")) {
                return StringUtil.copyPartialMatches(args[1], Collections.singletonList("list"), new ArrayList<>());
            }
        }
        return Collections.emptyList();
    }
}
