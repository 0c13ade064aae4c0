// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.command;

import java.util.function.Consumer;

import org.bukkit.ChatColor;

/** The server console: an operator whose messages are printed. */
public class ConsoleCommandSender implements CommandSender {

    private final Consumer<String> out;

    public ConsoleCommandSender(Consumer<String> out) {
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.accept("[console] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
