/*
 * Bootstraps the plugin: on enable it builds the config, data, world and AFK managers, binds each
 * command name to its executor and tab completer, registers the player, kill and GUI listeners,
 * optionally hooks PlaceholderAPI, then creates the packet injector and runs the config scanner.
 * The managers are built first because every command, listener and GUI receives this plugin object
 * and reaches them through its getters. On disable it saves AFK timers and data, uninjects every
 * online player and unloads worlds without saving, skipping any manager that was never created.
 */
package com.ixvoria;

import com.ixvoria.command.AFKCommand;
import com.ixvoria.command.AFKDestinationCommand;
import com.ixvoria.command.AFKShardsGainCommand;
import com.ixvoria.command.AFKShopCommand;
import com.ixvoria.command.IxvoRiaCommand;
import com.ixvoria.command.AddCommand;
import com.ixvoria.command.CreateCommand;
import com.ixvoria.command.DeleteCommand;
import com.ixvoria.command.GiveCommand;
import com.ixvoria.command.SetCommand;
import com.ixvoria.command.ShardsCommand;
import com.ixvoria.gui.DeleteDestinationGUI;
import com.ixvoria.gui.DeleteShopGUI;
import com.ixvoria.gui.DestinationsGUI;
import com.ixvoria.gui.ShopGUI;
import com.ixvoria.listener.KillShardsListener;
import com.ixvoria.listener.PlayerListener;
import com.ixvoria.manager.AFKManager;
import com.ixvoria.manager.ConfigManager;
import com.ixvoria.manager.DataManager;
import com.ixvoria.manager.WorldManager;
import com.ixvoria.utils.ConfigScanner;
import com.ixvoria.utils.PacketInjector;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class IxvoRiaPlugin extends JavaPlugin {

    private ConfigManager configManager;
    private DataManager dataManager;
    private WorldManager worldManager;
    private AFKManager afkManager;
    private PacketInjector packetInjector;
    private ConfigScanner configScanner;

    @Override
    public void onEnable() {
        // Initialize managers
        configManager = new ConfigManager(this);
        // The config manager already exists at this point, and the PlaceholderAPI check below
        // reads isEnablePapi from it.
        dataManager = new DataManager(this);
        worldManager = new WorldManager(this);
        afkManager = new AFKManager(this);

        // Register commands
        AFKCommand afkCommand = new AFKCommand(this);
        IxvoRiaCommand ixvoRiaCommand = new IxvoRiaCommand(this);
        AFKShopCommand afkShopCommand = new AFKShopCommand(this);
        ShardsCommand shardsCommand = new ShardsCommand(this);
        SetCommand setCommand = new SetCommand(this);
        AddCommand addCommand = new AddCommand(this);
        GiveCommand giveCommand = new GiveCommand(this);
        CreateCommand createCommand = new CreateCommand(this);
        DeleteCommand deleteCommand = new DeleteCommand(this);
        AFKShardsGainCommand afkShardsGainCommand = new AFKShardsGainCommand(this);

        // getCommand returns null for any name not declared in the plugin's descriptor, so each
        // name used in this block must be declared there or enabling stops with a
        // NullPointerException.
        getCommand("afk").setExecutor(afkCommand);
        getCommand("afk").setTabCompleter(afkCommand);
        // The ixvoria and afkdestination executors are registered separately from their tab
        // completers.
        getCommand("ixvoria").setExecutor(new IxvoRiaCommand(this));
        getCommand("afkdestination").setExecutor(new AFKDestinationCommand(this));
        getCommand("ixvoria").setTabCompleter(ixvoRiaCommand);
        getCommand("afkshop").setExecutor(afkShopCommand);
        getCommand("afkshop").setTabCompleter(afkShopCommand);
        getCommand("shards").setExecutor(shardsCommand);
        getCommand("shards").setTabCompleter(shardsCommand);
        getCommand("set").setExecutor(setCommand);
        getCommand("set").setTabCompleter(setCommand);
        getCommand("add").setExecutor(addCommand);
        getCommand("add").setTabCompleter(addCommand);
        getCommand("give").setExecutor(giveCommand);
        getCommand("give").setTabCompleter(giveCommand);
        getCommand("create").setExecutor(createCommand);
        getCommand("create").setTabCompleter(createCommand);
        getCommand("delete").setExecutor(deleteCommand);
        getCommand("delete").setTabCompleter(deleteCommand);

        getCommand("afkshards").setExecutor(afkShardsGainCommand);
        getCommand("afkshards").setTabCompleter(afkShardsGainCommand);

        // Register event listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        // The GUI classes are registered as event listeners here, each as its own new instance.
        getServer().getPluginManager().registerEvents(new KillShardsListener(this), this);
        getServer().getPluginManager().registerEvents(new ShopGUI(this), this);
        getServer().getPluginManager().registerEvents(new DeleteShopGUI(this), this);
        getServer().getPluginManager().registerEvents(new DestinationsGUI(this), this);
        getServer().getPluginManager().registerEvents(new DeleteDestinationGUI(this), this);

        // PlaceholderAPI Hook
        if (configManager.isEnablePapi() && getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new AFKPAPIExpansion(this).register();
            getLogger().info("PlaceholderAPI expansion registered successfully!");
        }

        // Initialize packet injector
        packetInjector = new PacketInjector(this);

        // Run config scanner
        configScanner = new ConfigScanner(this);
        // The scan runs last, once every manager, command and listener is in place.
        configScanner.scan();

        getLogger().info("AdvancedIxvoRia v1.4.0 has been enabled!");
    }

    @Override
    public void onDisable() {
        // Each block is guarded by a null check because onEnable may have stopped before assigning
        // that field; timers are saved before the AFK task is stopped.
        if (afkManager != null) {
            afkManager.saveAllTimers();
            afkManager.stopTask();
        }
        if (dataManager != null) {
            dataManager.saveData();
        }
        // Uninject all players
        if (packetInjector != null) {
            // Only players online at shutdown are uninjected here; anyone who left earlier is not
            // visited.
            for (Player player : Bukkit.getOnlinePlayers()) {
                packetInjector.uninject(player);
            }
        }
        // Unload worlds without saving
        if (worldManager != null) {
            worldManager.unloadAllWithoutSaving();
        }
        getLogger().info("AdvancedIxvoRia v1.4.0 has been disabled!");
    }

    /**
     * The getters return null before onEnable has assigned the field, or if enabling failed before
     * that point.
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public WorldManager getWorldManager() {
        return worldManager;
    }

    public AFKManager getAfkManager() {
        return afkManager;
    }

    public PacketInjector getPacketInjector() {
        return packetInjector;
    }
}
