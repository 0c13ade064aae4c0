/*
 * Gives a player shards after a set number of player kills, then starts the count again. On each
 * death that has a killer other than the victim, the killer's stored kill count goes up by one.
 * When it reaches the required number, the count is reset and the shards are added. Otherwise the
 * action bar shows how many kills remain. The enabled flag, amount and requirement are read again
 * on every death, so changed settings take effect without re-registering.
 */
package com.ixvoria.listener;

import com.ixvoria.IxvoRiaPlugin;
import com.ixvoria.utils.ChatUtils;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class KillShardsListener implements Listener {

    private final IxvoRiaPlugin plugin;

    public KillShardsListener(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR priority with ignoreCancelled means this runs after the other handlers and only for
     * deaths that went through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!plugin.getDataManager().isKillShardsEnabled())
            return;

        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // Suicides and deaths with no player killer do not count.
        if (killer == null || killer.equals(victim))
            return;

        int shardsPerKill = plugin.getDataManager().getKillShardsAmount();
        int killsRequired = plugin.getDataManager().getKillsRequired();

        // A zero or negative amount or requirement turns rewards off even when the feature is
        // enabled.
        if (shardsPerKill <= 0 || killsRequired <= 0)
            return;

        int newCount = plugin.getDataManager().incrementKillCount(killer.getUniqueId());

        // With killsRequired 3, the first two kills show 2 and then 1 remaining, and the third
        // reaches 3, resets the count to 0 and pays out. Using >= means that lowering the
        // requirement below a stored count pays out on the next kill.
        if (newCount >= killsRequired) {
            plugin.getDataManager().resetKillCount(killer.getUniqueId());
            plugin.getDataManager().addShards(killer.getUniqueId(), shardsPerKill);

            String msg = ChatUtils.color("&5+" + shardsPerKill + " &7Shard(s)");
            sendActionBar(killer, msg);
            killer.playSound(killer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.0f);

        } else {
            int remaining = killsRequired - newCount;
            String msg = ChatUtils.color("&7Kill &5" + remaining + " &7more player(s) to earn &5" + shardsPerKill
                    + " &7Shard(s)!");
            sendActionBar(killer, msg);
        }
    }

    private void sendActionBar(Player player, String coloredMsg) {
        // The killer may have disconnected between the kill and this handler.
        if (!player.isOnline())
            return;

        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(coloredMsg));
    }
}
