/*
 * Tracks players who are AFK in configured destinations, moves them in and out with a five-second
 * countdown, and pays shards for time spent inside. toggleAFK checks the destination and starts a
 * countdown, then a once-per-second teleport task counts it down, cancels it if the player moves,
 * and finally calls addPlayerToAFK or removePlayerFromAFK. AFK membership is held in
 * previousLocations, playerZone and afkTimers, with the return location and timer mirrored to the
 * data manager. A second once-per-second task walks afkTimers to award shards and to drop players
 * who are no longer inside their destination. Countdown and zone messages go through notifyPlayer,
 * which holds back an identical message repeated within one second.
 */
package com.ixvoria.manager;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.models.AFKDestination;
import com.ixvoria.utils.ChatUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class AFKManager {

    private final IxvoRiaPlugin plugin;
    /**
     * Where the player is sent back when leaving. It is mirrored in the data manager, and either
     * copy makes isAfk true.
     */
    private final Map<UUID, Location> previousLocations;
    /**
     * Seconds counted toward the next shard payout. Its key set is exactly what the reward task
     * walks each second.
     */
    private final Map<UUID, Integer> afkTimers;
    /**
     * Seconds left on a pending teleport countdown. A key here means a countdown is running, and
     * toggleAFK then cancels it instead of starting another.
     */
    private final Map<UUID, Integer> pendingTeleports;
    /**
     * Direction of the pending countdown: true enters a destination, false leaves AFK.
     */
    private final Map<UUID, Boolean> isEnteringAfk;
    /**
     * Where the countdown began. The teleport task compares it with the player's position each
     * second to detect movement.
     */
    private final Map<UUID, Location> initialLocations;
    private final Map<UUID, Integer> pendingTargets;
    /**
     * Presence here also counts as AFK in isAfk. The reward task uses the index to find the
     * destination the player must stay inside.
     */
    private final Map<UUID, Integer> playerZone; // Maps UUID to destination index
    /**
     * Time and text of the last message sent through notifyPlayer. Together with
     * lastMessageContent it is used to hold back repeats.
     */
    private final Map<UUID, Long> lastMessageTime;
    private final Map<UUID, String> lastMessageContent;
    /**
     * Epoch milliseconds before which the reward task does not overwrite the action bar with its
     * shard countdown.
     */
    private final Map<UUID, Long> actionBarPauseUntil;
    
    private BukkitRunnable afkTask;
    private BukkitRunnable teleportTask;

    /**
     * Both repeating tasks start here, so they run for as long as this instance lives until
     * stopTask cancels them.
     */
    public AFKManager(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
        this.previousLocations = new HashMap<>();
        this.afkTimers = new HashMap<>();
        this.pendingTeleports = new HashMap<>();
        this.isEnteringAfk = new HashMap<>();
        this.initialLocations = new HashMap<>();
        this.pendingTargets = new HashMap<>();
        this.playerZone = new HashMap<>();
        this.lastMessageTime = new HashMap<>();
        this.lastMessageContent = new HashMap<>();
        this.actionBarPauseUntil = new HashMap<>();
        startAfkTask();
        startTeleportTask();
    }

    /**
     * Toggles AFK for a player. If the player is already AFK, it starts a leave countdown, or
     * cancels one that is pending. If not, it checks that the destination exists and is enabled,
     * then starts an enter countdown, or cancels a pending one. A second call during any countdown
     * cancels it. Because cancelTeleport is called with sound, the player also gets its moved
     * message alongside the plain cancel notice.
     */
    public void toggleAFK(Player player, int targetIndex) {
        UUID uuid = player.getUniqueId();
        
        if (isAfk(player)) {
            if (pendingTeleports.containsKey(uuid)) {
                player.sendMessage(ChatUtils.color("&cTeleportation cancelled."));
                cancelTeleport(player, true);
            } else {
                // targetIndex is stored for the leave countdown, but the leave path ends in
                // removePlayerFromAFK, which uses the recorded return location instead.
                startTeleportCountdown(player, false, targetIndex);
            }
        } else {
            AFKDestination dest = plugin.getDataManager().getDestination(targetIndex);
            if (dest == null) {
                player.sendMessage(ChatUtils.color("&cوجهة AFK غير موجودة!"));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return;
            }
            // A destination that exists but is toggled off is refused with the same sound as a
            // missing one.
            if (!plugin.getDataManager().getDestinationToggle(targetIndex)) {
                player.sendMessage(ChatUtils.color("&cAFK Zone currently unavailable. Please contact the server operators for more information."));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return;
            }
            if (pendingTeleports.containsKey(uuid)) {
                player.sendMessage(ChatUtils.color("&cTeleportation cancelled."));
                cancelTeleport(player, true);
            } else {
                startTeleportCountdown(player, true, targetIndex);
            }
        }
    }

    public boolean hasAnyDestination() {
        return !plugin.getDataManager().getAllDestinationIndices().isEmpty();
    }

    /**
     * Arms the countdown that the teleport task consumes. With 5 stored and one decrement per task
     * run, the teleport fires on the fifth run (5→4→3→2→1→0). The first run can come at any point
     * in the next second, so the real wait is about four to five seconds.
     */
    private void startTeleportCountdown(Player player, boolean entering, int targetIndex) {
        UUID uuid = player.getUniqueId();
        
        pendingTeleports.put(uuid, 5);
        isEnteringAfk.put(uuid, entering);
        initialLocations.put(uuid, player.getLocation());
        pendingTargets.put(uuid, targetIndex);
        
        String actionMsg = entering ? "&7Teleporting in &55s" : "&7Leaving AFK Zone in &55s";
        notifyPlayer(player, actionMsg, actionMsg, false);
    }

    /**
     * Clears all four countdown maps, so it is harmless when no countdown exists. With playSound
     * true, the action-bar copy of the moved message is sent two ticks later through notifyPlayer.
     */
    public void cancelTeleport(Player player, boolean playSound) {
        UUID uuid = player.getUniqueId();
        
        pendingTeleports.remove(uuid);
        isEnteringAfk.remove(uuid);
        initialLocations.remove(uuid);
        pendingTargets.remove(uuid);
        
        if (playSound) {
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            notifyPlayer(player, "&cTeleportation cancelled because you moved", "&cTeleportation cancelled because you moved", true);
        }
    }

    private void notifyPlayer(Player player, String chatMsg, String actionBarMsg, boolean delay) {
        notifyPlayer(player, chatMsg, actionBarMsg, delay, 0);
    }

    /**
     * Sends a chat line and/or an action-bar line, with empty or null parts skipped. Repeats are
     * held back only when chatMsg is non-null, so action-bar-only messages such as shard payouts
     * always go through. Every message that passes the check becomes the new last message. For
     * example, "a" plus "b" are stored under the key "a|b", and the same pair within 1000 ms is
     * dropped.
     */
    private void notifyPlayer(Player player, String chatMsg, String actionBarMsg, boolean delay, int pauseSeconds) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        
        // De-duplication: the same message (with a chat part) within 1000ms is blocked
        String combinedKey = (chatMsg == null ? "" : chatMsg) + "|" + (actionBarMsg == null ? "" : actionBarMsg);
        if (chatMsg != null && combinedKey.equals(lastMessageContent.get(uuid)) && now - lastMessageTime.getOrDefault(uuid, 0L) < 1000) {
            return;
        }
        
        lastMessageTime.put(uuid, now);
        lastMessageContent.put(uuid, combinedKey);
        
        if (chatMsg != null && !chatMsg.isEmpty()) {
            player.sendMessage(ChatUtils.color(chatMsg));
        }
        
        if (actionBarMsg != null && !actionBarMsg.isEmpty()) {
            // A positive pauseSeconds keeps the reward task's countdown bar away for that long, so
            // the message just sent stays visible.
            if (pauseSeconds > 0) {
                actionBarPauseUntil.put(uuid, now + (pauseSeconds * 1000L));
            }
            Runnable sendActionBar = () -> {
                // The online check matters for the delayed path, since the player may have
                // disconnected during the two-tick wait.
                if (player.isOnline()) {
                    player.spigot().sendMessage(net.md_5.bungee.api.ChatMessageType.ACTION_BAR, net.md_5.bungee.api.chat.TextComponent.fromLegacyText(ChatUtils.color(actionBarMsg)));
                }
            };
            if (delay) {
                Bukkit.getScheduler().runTaskLater(plugin, sendActionBar, 2L);
            } else {
                sendActionBar.run();
            }
        }
    }

    /**
     * Records the return location before teleporting, so setupAFK sees the spot the player is
     * leaving. It returns false with no message when the destination is missing, and with an error
     * message when it has no teleport location.
     */
    public boolean addPlayerToAFK(Player player, int destIndex) {
        AFKDestination dest = plugin.getDataManager().getDestination(destIndex);
        if (dest != null) {
            Location tp = dest.getTeleportLocation();
            if (tp != null) {
                setupAFK(player, player.getLocation(), destIndex);
                player.teleport(tp);
                return true;
            }
            player.sendMessage(ChatUtils.color("&cError: Cannot teleport. The AFK World is missing or corrupted."));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        }
        return false;
    }

    /**
     * Marks the player AFK in destIndex and restores the saved timer, so progress toward a shard
     * carries over between visits. The return location is recorded only when returnLocation is
     * outside every destination. A player moved from one destination to another therefore keeps
     * the earlier outside location.
     */
    public void setupAFK(Player player, Location returnLocation, int destIndex) {
        UUID uuid = player.getUniqueId();
        
        boolean inAnyAfk = plugin.getDataManager().getDestinationIndexAt(returnLocation) != -1;
        if (!inAnyAfk) {
            previousLocations.put(uuid, returnLocation);
            plugin.getDataManager().savePreviousLocation(uuid, returnLocation);
        }
        playerZone.put(uuid, destIndex);
        
        int savedTimer = plugin.getDataManager().getAfkTimer(uuid);
        afkTimers.put(uuid, savedTimer);
        
        String fullMsg = plugin.getConfigManager().getConfigString("messages.teleported-afk", "&7You have entered the AFK Zone! You will earn shards every minute.");
        String shortMsg = "&7You have entered the AFK Zone";
        notifyPlayer(player, fullMsg, shortMsg, true);
    }

    /**
     * Enters AFK without teleporting, for a player who is already standing in a destination. It
     * does nothing if the player is already AFK.
     */
    public void enterZoneAFK(Player player, int destIndex) {
        if (isAfk(player)) return;
        setupAFK(player, player.getLocation(), destIndex);
    }

    /**
     * Leaves AFK in place for a player who walks out. It does nothing if the player is not AFK.
     */
    public void leaveZoneAFK(Player player) {
        if (!isAfk(player)) return;
        removePlayerFromAFKWithoutTeleport(player);
    }

    /**
     * Sends the player back, using the in-memory return location first and the stored one second.
     * With neither, it uses the edge just outside a ZONE destination or the centre of a WORLD
     * destination. If every option is null, the player stays put but AFK state is still cleared.
     * The timer is saved before its entry is removed, so progress is kept for the next visit.
     */
    public void removePlayerFromAFK(Player player) {
        UUID uuid = player.getUniqueId();
        
        Location loc = previousLocations.get(uuid);
        if (loc == null) {
            loc = plugin.getDataManager().getPreviousLocation(uuid);
        }
        
        Integer currentTimer = afkTimers.get(uuid);
        if (currentTimer != null) {
            plugin.getDataManager().saveAfkTimer(uuid, currentTimer);
        }
        
        if (loc == null) {
            int currentZoneIdx = playerZone.getOrDefault(uuid, -1);
            AFKDestination dest = plugin.getDataManager().getDestination(currentZoneIdx);
            if (dest != null && dest.getType() == AFKDestination.DestinationType.ZONE) {
                loc = calculateSafeEdgeLocation(dest, player.getLocation());
            } else if (dest != null && dest.getType() == AFKDestination.DestinationType.WORLD) {
                loc = dest.getCenter();
            }
        }

        if (loc != null) {
            player.teleport(loc);
            previousLocations.remove(uuid);
            plugin.getDataManager().clearPreviousLocation(uuid);
        }
        
        afkTimers.remove(uuid);
        playerZone.remove(uuid);
        
        notifyPlayer(player, "&cYou have left the AFK Zone", "&cYou have left the AFK Zone", true);
    }

    /**
     * Clears AFK state and any pending countdown without moving the player, saving the timer first
     * so it survives.
     */
    public void removePlayerFromAFKWithoutTeleport(Player player) {
        UUID uuid = player.getUniqueId();
        
        Integer currentTimer = afkTimers.get(uuid);
        if (currentTimer != null) {
            plugin.getDataManager().saveAfkTimer(uuid, currentTimer);
        }
        
        previousLocations.remove(uuid);
        plugin.getDataManager().clearPreviousLocation(uuid);
        afkTimers.remove(uuid);
        playerZone.remove(uuid);
        cancelTeleport(player, false);
        
        notifyPlayer(player, "&cYou have left the AFK Zone", "&cYou have left the AFK Zone", true);
    }

    /**
     * Like removePlayerFromAFK, but a teleport always happens. WORLD destinations are not given a
     * fallback here, so with no stored return location the player goes to the spawn of the first
     * loaded world.
     */
    public void evictPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        
        Location loc = previousLocations.get(uuid);
        if (loc == null) {
            loc = plugin.getDataManager().getPreviousLocation(uuid);
        }
        
        Integer currentTimer = afkTimers.get(uuid);
        if (currentTimer != null) {
            plugin.getDataManager().saveAfkTimer(uuid, currentTimer);
        }
        
        if (loc == null) {
            int currentZoneIdx = playerZone.getOrDefault(uuid, -1);
            AFKDestination dest = plugin.getDataManager().getDestination(currentZoneIdx);
            if (dest != null && dest.getType() == AFKDestination.DestinationType.ZONE) {
                loc = calculateSafeEdgeLocation(dest, player.getLocation());
            }
        }

        if (loc == null) {
            loc = Bukkit.getWorlds().get(0).getSpawnLocation();
        }

        player.teleport(loc);
        previousLocations.remove(uuid);
        plugin.getDataManager().clearPreviousLocation(uuid);
        afkTimers.remove(uuid);
        playerZone.remove(uuid);
        cancelTeleport(player, false);
        
        player.sendMessage(ChatUtils.color("&cYou have been kicked from the AFK Zone because the server operators have disabled access."));
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
    }

    /**
     * Evicts every online player isAfk reports, including those known only through a stored return
     * location.
     */
    public void evictAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (isAfk(player)) {
                evictPlayer(player);
            }
        }
    }

    /**
     * Rebuilds in-memory AFK state from stored data, based on whether the player currently stands
     * inside a destination. A stored return location that is itself inside a destination is
     * discarded, so the player is not sent into another zone on leaving. When the player is
     * outside every destination, the stored location is cleared, which matters because a stored
     * copy alone makes isAfk true.
     */
    public void resumeAFK(Player player) {
        UUID uuid = player.getUniqueId();
        Location prevLoc = plugin.getDataManager().getPreviousLocation(uuid);
        int destIndex = plugin.getDataManager().getDestinationIndexAt(player.getLocation());

        if (destIndex != -1) {
            // Sanity: previous location shouldn't also be in a destination
            if (prevLoc != null && plugin.getDataManager().getDestinationIndexAt(prevLoc) != -1) {
                prevLoc = null;
                plugin.getDataManager().clearPreviousLocation(uuid);
            }
            
            if (prevLoc != null) {
                previousLocations.put(uuid, prevLoc);
            }
            playerZone.put(uuid, destIndex);
            int savedTimer = plugin.getDataManager().getAfkTimer(uuid);
            afkTimers.put(uuid, savedTimer);
            
            String fullMsg = plugin.getConfigManager().getConfigString("messages.teleported-afk", "&7You have entered the AFK Zone! You will earn shards every minute.");
            String shortMsg = "&7You have entered the AFK Zone";
            // The entry message is sent 20 ticks (about one second) later through the scheduler
            // rather than at once.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                notifyPlayer(player, fullMsg, shortMsg, false);
            }, 20L);
        } else {
            if (prevLoc != null) {
                previousLocations.remove(uuid);
                plugin.getDataManager().clearPreviousLocation(uuid);
            }
        }
    }

    /**
     * Writes every in-memory timer to the data manager without removing any entries.
     */
    public void saveAllTimers() {
        for (Map.Entry<UUID, Integer> entry : afkTimers.entrySet()) {
            plugin.getDataManager().saveAfkTimer(entry.getKey(), entry.getValue());
        }
    }

    public int getTimer(UUID uuid) {
        return afkTimers.getOrDefault(uuid, 0);
    }

    /**
     * True if any of three sources marks the player: the in-memory return location, the stored
     * return location, or a zone entry.
     */
    public boolean isAfk(Player player) {
        UUID uuid = player.getUniqueId();
        return previousLocations.containsKey(uuid) || plugin.getDataManager().getPreviousLocation(uuid) != null || playerZone.containsKey(uuid);
    }

    public int getPlayerZone(UUID uuid) {
        return playerZone.getOrDefault(uuid, -1);
    }

    /**
     * Runs every 20 ticks and treats each run as one second. Entries are removed through the
     * iterator, because removing from afkTimers directly inside the loop would throw
     * ConcurrentModificationException.
     */
    private void startAfkTask() {
        if (afkTask != null) {
            afkTask.cancel();
        }

        afkTask = new BukkitRunnable() {
            @Override
            public void run() {
                int requiredSeconds = plugin.getConfigManager().getAfkInterval();
                int globalShardsToGive = plugin.getConfigManager().getShardsPerInterval();

                java.util.Iterator<Map.Entry<UUID, Integer>> it = afkTimers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<UUID, Integer> entry = it.next();
                    UUID uuid = entry.getKey();
                    Player player = Bukkit.getPlayer(uuid);
                    
                    int destIndex = playerZone.getOrDefault(uuid, -1);
                    AFKDestination dest = plugin.getDataManager().getDestination(destIndex);
                    
                    boolean valid = false;
                    // A player counts as valid only while online, with an existing destination,
                    // and standing inside it. Anything else ends AFK quietly with the timer saved.
                    if (player != null && player.isOnline() && dest != null) {
                        valid = dest.isInside(player.getLocation());
                    }
                    
                    if (!valid) {
                        plugin.getDataManager().saveAfkTimer(uuid, entry.getValue());
                        it.remove();
                        if (player != null && isAfk(player)) {
                            previousLocations.remove(uuid);
                            plugin.getDataManager().clearPreviousLocation(uuid);
                            playerZone.remove(uuid);
                        }
                        continue;
                    }

                    int shardsToGive = plugin.getDataManager().getCustomShardsGain(uuid);
                    // A negative per-player gain means no custom value, so the configured amount
                    // applies.
                    if (shardsToGive < 0) {
                        shardsToGive = globalShardsToGive;
                    }

                    // Example with requiredSeconds 60: a stored 59 becomes 60, shards are paid,
                    // and the timer resets to 0 both in memory and in storage. If requiredSeconds
                    // is 1 or less, shards are paid on every run.
                    int secondsAfk = entry.getValue() + 1;
                    if (secondsAfk >= requiredSeconds) {
                        plugin.getDataManager().addShards(uuid, shardsToGive);
                        plugin.getDataManager().saveAfkTimer(uuid, 0);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.0f);
                        notifyPlayer(player, null, "&5+" + shardsToGive + " &7Shard(s)", false, 0);
                        // Resetting the idle duration each second stops the server's idle counter
                        // from growing while the player earns shards.
                        player.resetIdleDuration();
                        entry.setValue(0);
                    } else {
                        entry.setValue(secondsAfk);
                        // The timer is saved every 10 seconds, so at most nine seconds of progress
                        // can be lost between saves.
                        if (secondsAfk % 10 == 0) {
                            plugin.getDataManager().saveAfkTimer(uuid, secondsAfk);
                        }
                        player.resetIdleDuration();
                        if (System.currentTimeMillis() >= actionBarPauseUntil.getOrDefault(uuid, 0L)) {
                            // Example: requiredSeconds 60 and secondsAfk 46 shows "Next Shard(s)
                            // in: 14s".
                            int nextShardIn = requiredSeconds - secondsAfk;
                            player.spigot().sendMessage(net.md_5.bungee.api.ChatMessageType.ACTION_BAR, net.md_5.bungee.api.chat.TextComponent.fromLegacyText(ChatUtils.color("&7Next Shard(s) in: &5" + nextShardIn + "s")));
                        }
                    }
                }
            }
        };
        afkTask.runTaskTimer(plugin, 20L, 20L);
    }

    /**
     * Advances every pending countdown once per second. It iterates over a copy of the keys
     * because cancelTeleport removes entries during the loop.
     */
    private void startTeleportTask() {
        if (teleportTask != null) {
            teleportTask.cancel();
        }

        teleportTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (UUID uuid : new java.util.ArrayList<>(pendingTeleports.keySet())) {
                    Player player = Bukkit.getPlayer(uuid);
                    if (player == null || !player.isOnline()) {
                        pendingTeleports.remove(uuid);
                        initialLocations.remove(uuid);
                        pendingTargets.remove(uuid);
                        continue;
                    }

                    Location currentLoc = player.getLocation();
                    Location initialLoc = initialLocations.get(uuid);
                    
                    // Cancels if the player moved more than about 0.71 blocks (squared distance
                    // 0.5) from where the countdown began. A missing start point or another world
                    // also cancels.
                    if (initialLoc == null || currentLoc.getWorld() != initialLoc.getWorld() || currentLoc.distanceSquared(initialLoc) > 0.5) {
                        cancelTeleport(player, true);
                        continue;
                    }

                    int timeLeft = pendingTeleports.get(uuid);
                    timeLeft--;
                    
                    if (timeLeft <= 0) {
                        // Direction and target are read before cancelTeleport, because that call
                        // clears both maps.
                        boolean entering = isEnteringAfk.getOrDefault(uuid, true);
                        int targetZone = pendingTargets.getOrDefault(uuid, -1);
                        cancelTeleport(player, false);
                        
                        if (entering) {
                            boolean success = addPlayerToAFK(player, targetZone);
                            if (success) {
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                                // Sending empty action-bar text replaces the last countdown line
                                // right away.
                                player.spigot().sendMessage(net.md_5.bungee.api.ChatMessageType.ACTION_BAR, net.md_5.bungee.api.chat.TextComponent.fromLegacyText(""));
                            }
                        } else {
                            removePlayerFromAFK(player);
                            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                            player.spigot().sendMessage(net.md_5.bungee.api.ChatMessageType.ACTION_BAR, net.md_5.bungee.api.chat.TextComponent.fromLegacyText(""));
                        }
                    } else {
                        pendingTeleports.put(uuid, timeLeft);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.0f);
                        
                        String actionMsg = isEnteringAfk.getOrDefault(uuid, true)
                            ? "&7Teleporting in &5" + timeLeft + "s"
                            : "&7Leaving AFK Zone in &5" + timeLeft + "s";
                        notifyPlayer(player, actionMsg, actionMsg, false);
                    }
                }
            }
        };
        teleportTask.runTaskTimer(plugin, 20L, 20L);
    }

    /**
     * Cancels both tasks. Nothing restarts them except building a new manager.
     */
    public void stopTask() {
        if (afkTask != null) {
            afkTask.cancel();
        }
        if (teleportTask != null) {
            teleportTask.cancel();
        }
    }

    /**
     * Picks a spot two blocks outside the nearest edge of the destination's box, keeping the
     * player's other horizontal coordinate. Ties go in the order minX, maxX, minZ, maxZ. Example:
     * centre x 100 with negX and posX 10 gives the range 90..110. A player at x 93 whose z edges
     * are farther away is sent to x 88. The point uses the world of the destination's centre, and
     * it returns null if that centre or its world is missing.
     */
    private Location calculateSafeEdgeLocation(AFKDestination dest, Location playerLoc) {
        if (dest.getCenter() == null) return null;
        org.bukkit.World w = dest.getCenter().getWorld();
        if (w == null) return null;

        double minX = dest.getCenter().getBlockX() - dest.getNegX();
        double maxX = dest.getCenter().getBlockX() + dest.getPosX();
        double minZ = dest.getCenter().getBlockZ() - dest.getNegZ();
        double maxZ = dest.getCenter().getBlockZ() + dest.getPosZ();

        int px = playerLoc.getBlockX();
        int pz = playerLoc.getBlockZ();

        double distMinX = Math.abs(px - minX);
        double distMaxX = Math.abs(px - maxX);
        double distMinZ = Math.abs(pz - minZ);
        double distMaxZ = Math.abs(pz - maxZ);

        double minDist = Math.min(Math.min(distMinX, distMaxX), Math.min(distMinZ, distMaxZ));

        int targetX = px;
        int targetZ = pz;
        
        if (minDist == distMinX) {
            targetX = (int) (minX - 2);
        } else if (minDist == distMaxX) {
            targetX = (int) (maxX + 2);
        } else if (minDist == distMinZ) {
            targetZ = (int) (minZ - 2);
        } else {
            targetZ = (int) (maxZ + 2);
        }

        int targetY = playerLoc.getBlockY();
        // Searches outward from the player's height, checking offsets 0, +1, -1, up to +4 and -4,
        // and takes the first spot where isSafe holds. The location is centred on the block and
        // keeps the player's facing.
        for (int i = 0; i < 5; i++) {
            if (isSafe(w, targetX, targetY + i, targetZ)) {
                return new Location(w, targetX + 0.5, targetY + i, targetZ + 0.5, playerLoc.getYaw(), playerLoc.getPitch());
            }
            if (isSafe(w, targetX, targetY - i, targetZ)) {
                return new Location(w, targetX + 0.5, targetY - i, targetZ + 0.5, playerLoc.getYaw(), playerLoc.getPitch());
            }
        }

        // When no nearby height is safe, it falls back to one block above the highest block in
        // that column.
        int highest = w.getHighestBlockYAt(targetX, targetZ);
        return new Location(w, targetX + 0.5, highest + 1, targetZ + 0.5, playerLoc.getYaw(), playerLoc.getPitch());
    }

    /**
     * Safe means feet and head blocks are not solid and the block below is solid and not lava.
     */
    private boolean isSafe(org.bukkit.World w, int x, int y, int z) {
        org.bukkit.block.Block feet = w.getBlockAt(x, y, z);
        org.bukkit.block.Block head = w.getBlockAt(x, y + 1, z);
        org.bukkit.block.Block ground = w.getBlockAt(x, y - 1, z);
        
        return !feet.getType().isSolid() && !head.getType().isSolid() && ground.getType().isSolid() && ground.getType() != org.bukkit.Material.LAVA;
    }
}
