// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit;

public enum Difficulty {
    PEACEFUL, NORMAL
}
