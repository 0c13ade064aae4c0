package com.ixvoria.utils;

import org.bukkit.ChatColor;

/**
 * Colour helpers: messages are written with '&' codes and translated here before sending.
 */
public final class ChatUtils {

    private ChatUtils() {
    }

    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static String stripColor(String text) {
        return ChatColor.stripColor(text);
    }
}
