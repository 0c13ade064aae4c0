// Part of the stand-in for the game server and its API (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;
import java.util.UUID;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.bossbar.BossBar;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.world.PortalCreateEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * The stand-in server program. Started in a folder whose plugins/ holds plug-in jars, it makes the
 * default world, enables the plug-ins and then takes one host action per line (see README.md).
 */
public final class Main {

    private final Server server;

    public Main(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        File root = new File(".");
        Server server = new Server(root, System.out::println);
        server.loadPlugins(new File(root, "plugins"));
        server.enablePlugins();
        Main host = new Main(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && host.handle(line)) {
            // one host action per line
        }
        server.stop();
    }

    /** Carries out one line; false after "stop". */
    public boolean handle(String line) {
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) return true;
        if (line.strip().equals("stop")) return false;
        try {
            run(line);
        } catch (RuntimeException e) {
            server.print("[host] cannot do \"" + line + "\": " + e);
        }
        return true;
    }

    private void run(String line) {
        int colon = line.indexOf(": /");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            server.dispatchCommand(player(line.substring(0, colon)), line.substring(colon + 3));
            return;
        }
        String[] w = line.split(" ");
        String rest = w.length > 2 ? line.substring(w[0].length() + w[1].length() + 2) : "";
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(w[1]));
            case "op" -> server.setOp(w[1]);
            case "tab" -> server.print("[" + w[1] + " tab] " + String.join(", ", server.tabComplete(player(w[1]), rest.substring(1))));
            case "move" -> move(player(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "tp" -> player(w[1]).teleport(new Location(world(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5])));
            case "hold" -> player(w[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(w[2].toUpperCase())));
            case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
            case "close" -> player(w[1]).closeInventory();
            case "inv" -> inv(player(w[1]));
            case "kill" -> kill(w.length > 2 ? player(w[1]) : null, player(w[w.length - 1]));
            case "damage" -> server.print("[" + w[1] + " damage] " + (call(new EntityDamageEvent(player(w[1]))).isCancelled() ? "cancelled" : "taken"));
            case "spawn", "chunk" -> spawn(world(w[1]), w[2].toUpperCase(), w[0].equals("spawn"));
            case "portal" -> server.print("[portal " + w[1] + "] " + (call(new PortalCreateEvent(world(w[1]))).isCancelled() ? "cancelled" : "formed"));
            case "wait" -> {
                // Ticks run back to back here, with no real time between them, unlike the real
                // server, which spaces its 20 ticks a second 50 ms apart; "wait 1.5" runs 30 ticks
                // at once, and any positive wait below 0.05 still runs one.
                for (int i = 0; i < Double.parseDouble(w[1]) * 20; i++) server.tick();
            }
            case "papi" -> server.print("[papi " + w[1] + "] " + PlaceholderAPI.setPlaceholders(offline(w[1]), rest));
            case "score" -> score(player(w[1]), rest);
            case "bossbar" -> bossbar(player(w[1]));
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private Player player(String name) {
        return server.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(name + " is not online"));
    }

    private org.bukkit.OfflinePlayer offline(String name) {
        return server.getOfflinePlayer(Player.offlineUuid(name));
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** The player walks there; a cancelled move leaves them where they were. */
    private void move(Player player, double x, double y, double z) {
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch());
        if (!call(new PlayerMoveEvent(player, from, to)).isCancelled()) player.setLocation(to);
    }

    /** An uncancelled click in the menu takes the item into the player's inventory. */
    private void click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) throw new IllegalStateException(player.getName() + " has no open inventory");
        InventoryClickEvent event = call(new InventoryClickEvent(view, rawSlot));
        ItemStack item = event.getCurrentItem();
        if (!event.isCancelled() && item != null && rawSlot < view.getTopInventory().getSize()) {
            view.getTopInventory().setItem(rawSlot, null);
            player.getInventory().addItem(item);
            server.print("[" + player.getName() + " takes] " + ChatColor.stripColor(item.toString()));
        }
    }

    private void inv(Player player) {
        InventoryView view = player.getOpenInventory();
        server.print("[" + player.getName() + " view] " + (view == null ? "none" : ChatColor.stripColor('"' + view.getTitle() + "\" " + view.getTopInventory().describe())));
        server.print("[" + player.getName() + " own] " + ChatColor.stripColor(player.getInventory().describe()));
    }

    private void kill(Player killer, Player victim) {
        victim.setKiller(killer);
        call(new PlayerDeathEvent(victim));
    }

    /** A spawn fires EntitySpawnEvent first; an entity coming in with a chunk only EntityAddToWorldEvent. */
    private void spawn(World world, String type, boolean spawned) {
        Location at = world.getSpawnLocation();
        Entity entity = switch (type) {
            case "ENDER_DRAGON" -> new EnderDragon(at);
            case "END_CRYSTAL" -> new EnderCrystal(at);
            case "ARMOR_STAND" -> new ArmorStand(at);
            default -> new Entity(type, at);
        };
        if (!spawned || !call(new EntitySpawnEvent(entity)).isCancelled()) {
            world.addEntity(entity);
            call(new EntityAddToWorldEvent(entity));
        }
        boolean stayed = world.getEntities().contains(entity);
        server.print("[" + type + " in " + world.getName() + "] " + (stayed ? "stayed" : "removed"));
    }

    /** A sidebar line for the owner; the client shows its display text when it has one. */
    private void score(Player player, String owner) {
        Object got = player.sendPacket(new ClientboundSetScorePacket(owner, "sidebar", 0, Optional.empty(), Optional.empty()));
        String shown = got instanceof ClientboundSetScorePacket p ? p.display().map(Component::getString).orElse(p.owner()) : "(nothing)";
        server.print("[" + player.getName() + " score] " + ChatColor.stripColor(shown));
    }

    /** Shows the player a boss bar and sends its packet. */
    private void bossbar(Player player) {
        player.showBossBar(BossBar.bossBar(net.kyori.adventure.text.Component.text("Boss"), 1f, BossBar.Color.PURPLE, BossBar.Overlay.PROGRESS));
        Object got = player.sendPacket(new ClientboundBossEventPacket(UUID.randomUUID()));
        server.print("[" + player.getName() + " bossbar] " + (got != null ? "received" : "dropped"));
    }
}
