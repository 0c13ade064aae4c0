/*
 * Keeps the AfkManager state in step with where players actually are, for both AFK worlds and AFK
 * zones. A WORLD destination claims a whole world by name. In that world the handlers turn off
 * saving, mob spawning and dragon spawning, remove dragons and crystals, and block non-player
 * spawns and portal creation. Join and quit attach or detach the packet injector and resume or
 * save AFK timers. Moves handle zones. Teleports and world changes set up AFK on arrival in an AFK
 * world, or drop it on leaving, without teleporting again. AFK players take no damage.
 */
package com.ixvoria.listener;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.models.AFKDestination;
import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.boss.DragonBattle;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.PortalCreateEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.event.world.WorldLoadEvent;

public class PlayerListener implements Listener {

    private final IxvoRiaPlugin plugin;

    public PlayerListener(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    // --- WorldManagement ---

    private boolean isAfkWorld(String worldName) {
        // This is a linear scan of all destinations, and it runs for every spawn, move, teleport
        // and portal event.
        for (AFKDestination dest : plugin.getDataManager().getAllDestinations()) {
            if (dest.getType() == AFKDestination.DestinationType.WORLD && worldName.equals(dest.getWorldName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * If two WORLD destinations name the same world, the first one in the collection's iteration
     * order wins.
     */
    private AFKDestination getAfkWorldDestination(String worldName) {
        return plugin.getDataManager().getAllDestinations().stream()
                .filter(d -> d.getType() == AFKDestination.DestinationType.WORLD && worldName.equals(d.getWorldName()))
                .findFirst().orElse(null);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onWorldInit(WorldInitEvent event) {
        // World init fires before the world finishes loading, so these settings are in place
        // before its spawn chunks or mobs appear.
        if (isAfkWorld(event.getWorld().getName())) {
            World world = event.getWorld();
            world.setKeepSpawnInMemory(false);
            world.setAutoSave(false);
            world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
            @SuppressWarnings("unchecked")
            GameRule<Boolean> dragonRule = (GameRule<Boolean>) GameRule.getByName("doDragonSpawning");
            if (dragonRule != null)
                world.setGameRule(dragonRule, false);
        }
    }

    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onWorldLoad(WorldLoadEvent event) {
        if (isAfkWorld(event.getWorld().getName())) {
            World world = event.getWorld();
            world.setAutoSave(false);

            DragonBattle battle = world.getEnderDragonBattle();
            if (battle != null) {
                // Any failure to stop the respawn phase is ignored so that hiding the boss bar
                // still runs.
                try {
                    battle.setRespawnPhase(DragonBattle.RespawnPhase.NONE);
                } catch (Exception ignored) {
                }
                battle.getBossBar().setVisible(false);
                battle.getBossBar().removeAll();
            }

            // This clears dragons and crystals already present at load, and onEntityAddToWorld
            // catches any that are added later.
            world.getEntities().stream()
                    .filter(e -> e instanceof EnderDragon || e instanceof EnderCrystal)
                    .forEach(Entity::remove);
        }
    }

    /**
     * LOWEST priority removes the entity before other plugins handle its addition.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityAddToWorld(EntityAddToWorldEvent event) {
        if (isAfkWorld(event.getEntity().getWorld().getName())) {
            if (event.getEntity() instanceof EnderDragon || event.getEntity() instanceof EnderCrystal) {
                event.getEntity().remove();
            }
        }
    }

    // --- Zone Management ---

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.getPacketInjector().inject(player);

        AFKDestination worldDest = getAfkWorldDestination(player.getWorld().getName());
        // When a player joins inside an AFK world whose destination is toggled off, they are
        // evicted 5 ticks later, once the join has finished, and their AFK state is not resumed.
        if (worldDest != null && !plugin.getDataManager().getDestinationToggle(worldDest.getIndex())) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.getAfkManager().evictPlayer(player), 5L);
            return;
        }

        plugin.getAfkManager().resumeAFK(player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getPacketInjector().uninject(player);

        // The timer is saved only for AFK players, but any pending teleport is cancelled for
        // everyone who quits.
        if (plugin.getAfkManager().isAfk(player)) {
            int currentTimer = plugin.getAfkManager().getTimer(player.getUniqueId());
            plugin.getDataManager().saveAfkTimer(player.getUniqueId(), currentTimer);
        }
        plugin.getAfkManager().cancelTeleport(player, false);
    }

    @EventHandler
    public void onEntitySpawn(EntitySpawnEvent event) {
        // Players still spawn normally, while every other entity is cancelled in AFK worlds.
        if (isAfkWorld(event.getEntity().getWorld().getName()) && !(event.getEntity() instanceof Player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (!plugin.getAfkManager().hasAnyDestination())
            return;
        // Movement inside AFK worlds is handled by the teleport and world-change events, not here.
        if (isAfkWorld(player.getWorld().getName()))
            return;

        boolean isAFK = plugin.getAfkManager().isAfk(player);
        int currentZone = plugin.getAfkManager().getPlayerZone(player.getUniqueId());

        // Only a change of block X or Z goes on, so looking around, moving within one block or
        // moving only vertically never enters or leaves a zone.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX() &&
                event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }
        int destAtTo = plugin.getDataManager().getDestinationIndexAt(event.getTo());

        // A non-AFK player who steps into a ZONE destination enters AFK only if that destination's
        // toggle is on. A WORLD index found here is ignored.
        if (!isAFK && destAtTo != -1) {
            AFKDestination dest = plugin.getDataManager().getDestination(destAtTo);
            if (dest != null && dest.getType() == AFKDestination.DestinationType.ZONE
                    && plugin.getDataManager().getDestinationToggle(destAtTo)) {
                plugin.getAfkManager().enterZoneAFK(player, destAtTo);
            }
        } else if (isAFK && currentZone != -1) {
            AFKDestination currDest = plugin.getDataManager().getDestination(currentZone);
            if (currDest != null && currDest.getType() == AFKDestination.DestinationType.ZONE) {
                if (!currDest.isInside(event.getTo())) {
                    plugin.getAfkManager().leaveZoneAFK(player);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        String toWorld = event.getTo().getWorld().getName();
        String fromWorld = event.getFrom().getWorld().getName();

        boolean toAfkWorld = isAfkWorld(toWorld);
        boolean fromAfkWorld = isAfkWorld(fromWorld);

        // There are three cases: arriving from a normal world into an AFK world, leaving an AFK
        // world for a normal one, or staying among normal worlds. A teleport between two AFK
        // worlds falls through to the boss-bar step only.
        if (toAfkWorld && !fromAfkWorld) {
            if (!plugin.getAfkManager().isAfk(player)) {
                int destIndex = plugin.getDataManager().getDestinationIndexAt(event.getTo());
                if (destIndex != -1) {
                    // The departure location is handed to setupAFK, and nothing happens if the
                    // target point lies inside no destination.
                    plugin.getAfkManager().setupAFK(player, event.getFrom(), destIndex);
                }
            }
        } else if (fromAfkWorld && !toAfkWorld) {
            if (plugin.getAfkManager().isAfk(player)) {
                plugin.getAfkManager().removePlayerFromAFKWithoutTeleport(player);
            }
        } else if (!toAfkWorld) {
            // Check if they left one zone bounds
            int currentZone = plugin.getAfkManager().getPlayerZone(player.getUniqueId());
            if (currentZone != -1 && plugin.getAfkManager().isAfk(player)) {
                AFKDestination dest = plugin.getDataManager().getDestination(currentZone);
                // Landing outside the current zone ends AFK without another teleport, which also
                // makes the check below able to re-enter a different zone.
                if (dest != null && !dest.isInside(event.getTo())) {
                    plugin.getAfkManager().removePlayerFromAFKWithoutTeleport(player);
                }
            }

            if (!plugin.getAfkManager().isAfk(player)) {
                int zoneAt = plugin.getDataManager().getDestinationIndexAt(event.getTo());
                if (zoneAt != -1 && !toAfkWorld) {
                    // Zone entry waits 2 ticks, and then checks again that the player is online,
                    // still not AFK and that the zone is still toggled on.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (player.isOnline() && !plugin.getAfkManager().isAfk(player)) {
                            if (plugin.getDataManager().getDestinationToggle(zoneAt)) {
                                plugin.getAfkManager().enterZoneAFK(player, zoneAt);
                            }
                        }
                    }, 2L);
                }
            }
        }

        if (toAfkWorld) {
            // Boss bars are hidden on any teleport into an AFK world, including one between two
            // AFK worlds.
            player.activeBossBars().forEach(player::hideBossBar);
        }
    }

    @EventHandler
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        String currentWorld = player.getWorld().getName();

        if (isAfkWorld(currentWorld)) {
            player.activeBossBars().forEach(player::hideBossBar);
            if (!plugin.getAfkManager().isAfk(player)) {
                int destIndex = plugin.getDataManager().getDestinationIndexAt(player.getLocation());
                if (destIndex != -1) {
                    // This event carries only the previous world, so that world's spawn is used as
                    // the departure location.
                    plugin.getAfkManager().setupAFK(player, event.getFrom().getSpawnLocation(), destIndex);
                }
            }
        } else if (isAfkWorld(event.getFrom().getName())) {
            if (plugin.getAfkManager().isAfk(player)) {
                plugin.getAfkManager().removePlayerFromAFKWithoutTeleport(player);
            }
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        // All damage to AFK players is cancelled, whatever the cause and wherever they are.
        if (event.getEntity() instanceof Player player) {
            if (plugin.getAfkManager().isAfk(player)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onPortalCreate(PortalCreateEvent event) {
        // Portal creation is blocked in AFK worlds so that no new routes into or out of them can
        // be built there.
        if (isAfkWorld(event.getWorld().getName())) {
            event.setCancelled(true);
        }
    }
}
