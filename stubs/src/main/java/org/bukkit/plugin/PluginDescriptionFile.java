// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/** What a plug-in's plugin.yml says of it. */
public class PluginDescriptionFile {

    private final ConfigurationSection yml;

    public PluginDescriptionFile(ConfigurationSection yml) {
        this.yml = yml;
    }

    public String getName() { return yml.getString("name"); }
    public String getVersion() { return yml.getString("version"); }
    public String getMain() { return yml.getString("main"); }
    public ConfigurationSection getCommands() { return yml.getConfigurationSection("commands"); }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (yml.contains("author")) authors.add(yml.getString("author"));
        authors.addAll(yml.getStringList("authors"));
        return authors;
    }
}
