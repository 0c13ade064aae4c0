// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.entity;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * An online player. What the player is sent is printed through the server, one line each. Its
 * network connection is an embedded channel whose pipeline holds "packet_handler".
 */
public class Player extends Entity implements CommandSender, OfflinePlayer {

    private final Server server;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private final ServerPlayer handle;
    private final Spigot spigot = new Spigot();
    private boolean op;
    private boolean online = true;
    private InventoryView openView;
    private Player killer;
    private long lastActiveTick;

    public Player(Server server, String name, Location location) {
        super(name, location);
        this.server = server;
        this.uuid = offlineUuid(name);
        EmbeddedChannel channel = new EmbeddedChannel();
        channel.pipeline().addLast("packet_handler", new ChannelDuplexHandler());
        this.handle = new ServerPlayer(new ServerGamePacketListenerImpl(new Connection(channel)));
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            show(type == ChatMessageType.ACTION_BAR ? "actionbar" : null, render(components));
        }

        public void sendMessage(BaseComponent... components) {
            sendMessage(ChatMessageType.CHAT, components);
        }
    }

    /** Plain text of the components; a clickable part is followed by its command in braces. */
    private static String render(BaseComponent... components) {
        StringBuilder sb = new StringBuilder();
        for (BaseComponent c : components) {
            sb.append(c instanceof TextComponent t ? t.getText() : "");
            if (c.getExtra() != null) sb.append(render(c.getExtra().toArray(new BaseComponent[0])));
            if (c.getClickEvent() != null) sb.append('{').append(c.getClickEvent().getValue()).append('}');
        }
        return sb.toString();
    }

    private void show(String kind, String text) {
        server.print("[" + getName() + (kind == null ? "" : " " + kind) + "] " + ChatColor.stripColor(text));
    }

    public Spigot spigot() { return spigot; }
    public UUID getUniqueId() { return uuid; }
    public boolean isOp() { return op; }
    /**
     * Only this flag changes, whereas Bukkit also adds the player to or removes them from the
     * server's operator list.
     */
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public PlayerInventory getInventory() { return inventory; }
    /**
     * With no menu open this gives null, whereas Bukkit always returns a view, then of the
     * player's own inventory.
     */
    public InventoryView getOpenInventory() { return openView; }
    public Player getKiller() { return killer; }
    /**
     * The killer is whatever was set here, whereas Bukkit derives it from the player's recent
     * damage.
     */
    public void setKiller(Player killer) { this.killer = killer; }
    public ServerPlayer getHandle() { return handle; }
    public long getLastActiveTick() { return lastActiveTick; }

    @Override
    public void sendMessage(String message) {
        show(null, message);
    }

    /**
     * Location, volume and pitch are ignored and only the sound's name is printed, while Bukkit
     * plays the sound to the client at that spot.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound", sound.name());
    }

    public void resetIdleDuration() {
        lastActiveTick = server.getScheduler().getCurrentTick();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    /** Fires PlayerTeleportEvent and, between worlds, PlayerChangedWorldEvent afterwards. */
    public boolean teleport(Location to) {
        Location from = getLocation();
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, from, to.clone());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        setLocation(event.getTo());
        show("teleport", location.toString());
        World fromWorld = from.getWorld();
        if (fromWorld != location.getWorld()) {
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, fromWorld));
        }
        return true;
    }

    /** Closes any open menu first, as the client does. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(this, inventory);
        show("opens", '"' + inventory.getTitle() + "\" " + inventory.describe());
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(openView));
        openView = null;
    }

    public List<BossBar> activeBossBars() {
        return List.copyOf(bossBars);
    }

    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
    }

    public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar)) show("bossbar", "hidden");
    }

    /** Writes a packet to the player's connection and answers what the client receives, or null. */
    public Object sendPacket(Object packet) {
        EmbeddedChannel channel = (EmbeddedChannel) handle.connection.connection.channel;
        channel.writeOutbound(packet);
        return channel.readOutbound();
    }

    /** Runs the tasks queued on the connection's event loop. */
    public void runConnectionTasks() {
        ((EmbeddedChannel) handle.connection.connection.channel).runPendingTasks();
    }
}
