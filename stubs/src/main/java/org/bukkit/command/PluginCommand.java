// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * A command that a plug-in declares in its plugin.yml. With no tab completer set, an executor that
 * is also a TabCompleter completes, as on the real server.
 */
public class PluginCommand extends Command {

    private final Plugin owner;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner, String usage) {
        super(name);
        this.owner = owner;
        this.usage = usage == null ? "" : usage;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            if (!usage.isEmpty()) {
                for (String line : usage.replace("<command>", label).split("\n")) sender.sendMessage(line);
            }
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter tc = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> result = tc == null ? null : tc.onTabComplete(sender, this, alias, args);
        return result == null ? new ArrayList<>() : result;
    }
}
