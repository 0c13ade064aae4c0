// Part of the stand-in for PlaceholderAPI (see README.md).
package me.clip.placeholderapi;

import java.util.LinkedHashMap;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.Plugin;

/** The PlaceholderAPI plug-in that the stand-in server lists; it holds the registered expansions. */
public class PlaceholderAPIPlugin implements Plugin {

    private final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();

    @Override
    public String getName() {
        return "PlaceholderAPI";
    }

    public boolean register(PlaceholderExpansion expansion) {
        return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }

    public PlaceholderExpansion getExpansion(String identifier) {
        return expansions.get(identifier.toLowerCase());
    }
}
