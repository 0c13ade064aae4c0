// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    public abstract void save(File file) throws IOException;

    public abstract void load(File file) throws IOException;
}
