/*
 * Finds other plugins whose YAML config files mention the shards placeholder. scan starts at the
 * parent of this plugin's data folder, walks a few folder levels down and logs which folder names
 * it found. The names build up in detectedPlugins across calls and are never cleared, and the
 * contains check keeps each name from being added twice.
 */
package com.ixvoria.utils;

import com.ixvoria.IxvoRiaPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConfigScanner {

    private final IxvoRiaPlugin plugin;
    private final List<String> detectedPlugins = new ArrayList<>();
    private final String placeholder = "%ixvoria_shards%";

    public ConfigScanner(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    public void scan() {
        File pluginsFolder = new File(plugin.getDataFolder().getParentFile().getAbsolutePath());
        if (!pluginsFolder.exists() || !pluginsFolder.isDirectory()) return;

        plugin.getLogger().info("Scanning other plugins for " + placeholder + "...");
        scanDirectory(pluginsFolder, 0);

        if (detectedPlugins.isEmpty()) {
            plugin.getLogger().info("No external placeholders detected.");
        } else {
            plugin.getLogger().info("Detected placeholders in " + detectedPlugins.size() + " plugin(s): " + String.join(", ", detectedPlugins));
        }
    }

    private void scanDirectory(File dir, int depth) {
        // Depth 0 is the starting folder. Subfolders are entered at depth 1, 2 and 3, but a call
        // at depth 3 returns at once, so files are read at most two folder levels below the start.
        if (depth > 2) return; // Limit recursion depth

        File[] files = dir.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory()) {
                // Don't scan our own folder or hidden folders
                if (file.getName().equals(plugin.getName()) || file.getName().startsWith(".")) continue;
                scanDirectory(file, depth + 1);
            } else if ((file.getName().endsWith(".yml") || file.getName().endsWith(".yaml"))) {
                if (containsPlaceholder(file)) {
                    // The name recorded is the folder that holds the matching file, not the
                    // top-level plugin folder. For example, plugins/Foo/menus/main.yml records
                    // "menus".
                    String pluginName = dir.getName();
                    if (!detectedPlugins.contains(pluginName)) {
                        detectedPlugins.add(pluginName);
                    }
                }
            }
        }
    }

    /**
     * Reads line by line and stops at the first line containing the placeholder. A read error
     * counts as no match.
     */
    private boolean containsPlaceholder(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(placeholder)) return true;
            }
        } catch (IOException ignored) {}
        return false;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter the scanner's results.
     */
    public List<String> getDetectedPlugins() {
        return detectedPlugins;
    }
}
