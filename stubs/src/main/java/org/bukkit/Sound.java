// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_NO, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ENDERMAN_TELEPORT, BLOCK_NOTE_BLOCK_HAT, UI_BUTTON_CLICK
}
