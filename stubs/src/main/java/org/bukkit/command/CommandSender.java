// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean isOp();

    String getName();
}
