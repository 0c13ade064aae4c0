package com.ixvoria;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion: %ixvoria_shards% gives the player's shard balance. Registered in
 * onEnable only when PlaceholderAPI is present and enable-papi is on.
 */
public class AFKPAPIExpansion extends PlaceholderExpansion {

    private final IxvoRiaPlugin plugin;

    public AFKPAPIExpansion(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "ixvoria";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    // Kept registered across PlaceholderAPI reloads.
    @Override
    public boolean persist() {
        return true;
    }

    // Returning null tells PlaceholderAPI the placeholder is unknown, so it is left as written.
    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player != null && "shards".equals(params)) {
            return String.valueOf(plugin.getDataManager().getShards(player.getUniqueId()));
        }
        return null;
    }
}
