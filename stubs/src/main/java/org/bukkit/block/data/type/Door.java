// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.block.data.type;

import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;

public interface Door extends Bisected, Directional {
}
