/*
 * Adds a Netty duplex handler to each player's connection pipeline that rewrites outgoing packets.
 * It drops boss bar packets while the player is in the world "afk_zone_world". It also rebuilds
 * set-score packets whose owner contains the shards placeholder, giving them a display component
 * with the player's current shard count. Reflection handles are looked up once in the constructor
 * and shared by all handlers. inject and uninject pair up per player, and any failure while
 * rewriting sends the original packet.
 */
package com.ixvoria.utils;

import com.ixvoria.IxvoRiaPlugin;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PacketInjector {

    private final IxvoRiaPlugin plugin;
    /**
     * The same name is used to detect an existing handler and to remove it.
     */
    private final String handlerName = "ixvoria_packet_handler";

    private Class<?> setScorePacketClass;
    private Class<?> setObjectivePacketClass;
    private Class<?> componentClass;
    private Constructor<?> setScoreConstructor;
    private Method componentLiteralMethod;

    public PacketInjector(IxvoRiaPlugin plugin) {
        this.plugin = plugin;
        initReflection();
    }

    /**
     * If a class lookup throws, the remaining handles stay null. Later uses of them then throw
     * inside write, and the caught exception leads to the original packet being sent.
     */
    private void initReflection() {
        try {
            String nmsPackage = "net.minecraft.network.protocol.game.";
            setScorePacketClass = Class.forName(nmsPackage + "ClientboundSetScorePacket");
            setObjectivePacketClass = Class.forName(nmsPackage + "ClientboundSetObjectivePacket");
            componentClass = Class.forName("net.minecraft.network.chat.Component");
            
            try {
                // Tries literal(String) first, then any public method named "b" that takes one
                // String. If neither is found the handle stays null, invoke throws in
                // handleSetScore, and the packet passes unchanged.
                componentLiteralMethod = componentClass.getMethod("literal", String.class);
            } catch (NoSuchMethodException e) {
                // Try obfuscated name "b"
                for (Method m : componentClass.getMethods()) {
                    if (m.getName().equals("b") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class) {
                        componentLiteralMethod = m;
                        break;
                    }
                }
            }
            
            // Find the first constructor with at least 3 parameters
            for (Constructor<?> constructor : setScorePacketClass.getDeclaredConstructors()) {
                if (constructor.getParameterCount() >= 3) {
                    setScoreConstructor = constructor;
                    setScoreConstructor.setAccessible(true);
                    break;
                }
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to initialize packet reflection for version 1.21.11", e);
        }
    }

    public void inject(Player player) {
        try {
            Channel channel = getChannel(player);
            if (channel == null) return;

            ChannelPipeline pipeline = channel.pipeline();
            // Skips a player who already has the handler, so calling inject twice adds only one.
            if (pipeline.get(handlerName) != null) return;

            pipeline.addBefore("packet_handler", handlerName, new ChannelDuplexHandler() {
                @Override
                public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
                    try {
                        Object newMsg = processPacket(player, msg);
                        // When processPacket returns null, super.write is never called, so the
                        // packet is not sent.
                        if (newMsg == null) return; // Block packet
                        super.write(ctx, newMsg, promise);
                    } catch (Exception e) {
                        super.write(ctx, msg, promise);
                    }
                }
            });
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Could not inject packet listener for " + player.getName(), e);
        }
    }

    public void uninject(Player player) {
        try {
            Channel channel = getChannel(player);
            if (channel == null) return;

            if (channel.pipeline().get(handlerName) != null) {
                // Removal is queued on the channel's own event loop, the thread that runs its
                // handlers, rather than done on the calling thread.
                channel.eventLoop().execute(() -> {
                    try {
                        channel.pipeline().remove(handlerName);
                    } catch (Exception ignored) {}
                });
            }
        } catch (Exception ignored) {}
    }

    private Object processPacket(Player player, Object packet) {
        String className = packet.getClass().getSimpleName();

        // Block Bossbars in the AFK world
        if (className.equals("ClientboundBossEventPacket") || className.equals("PacketPlayOutBoss")) {
            if (player.getWorld().getName().equals("afk_zone_world")) return null;
        }

        // Handle Sidebar (SetScore)
        if (setScorePacketClass.isInstance(packet)) {
            return handleSetScore(player, packet);
        }

        return packet;
    }

    private Object handleSetScore(Player player, Object packet) {
        try {
            // Each field is read by its readable name first, then by a single-letter name. If no
            // field is found, score is cast from null and throws, and the catch returns the
            // original packet.
            String owner = (String) getFieldValue(packet, "owner", "a");
            String objectiveName = (String) getFieldValue(packet, "objectiveName", "b");
            int score = (int) getFieldValue(packet, "score", "c");
            getFieldValue(packet, "display", "d");
            Object numberFormat = getFieldValue(packet, "numberFormat", "e");

            // Only owners containing the placeholder are rebuilt. The new packet keeps the raw
            // owner, and only the display shows the replaced text.
            if (owner == null || !owner.contains("%ixvoria_shards%")) return packet;

            String replacedText = replacePlaceholder(player, owner);
            // Invoked with a null receiver because the method is static.
            Object newComponent = componentLiteralMethod.invoke(null, replacedText);

            Class<?>[] paramTypes = setScoreConstructor.getParameterTypes();
            Object finalDisplay = newComponent;
            Object finalNumberFormat = numberFormat;

            // For a constructor taking (String, String, int, Optional, Optional), the component
            // becomes Optional.of(component). A non-null number format that is not already an
            // Optional is wrapped as well, and a null or Optional value is passed as is.
            if (paramTypes.length >= 4 && paramTypes[3] == Optional.class) {
                finalDisplay = Optional.of(newComponent);
            }
            if (paramTypes.length >= 5 && paramTypes[4] == Optional.class) {
                if (numberFormat != null && !(numberFormat instanceof Optional)) {
                    finalNumberFormat = Optional.of(numberFormat);
                }
            }

            // Always passes five arguments. A constructor with a different count or with
            // mismatched types makes newInstance throw, and the original packet is returned.
            return setScoreConstructor.newInstance(owner, objectiveName, score, finalDisplay, finalNumberFormat);
        } catch (Exception e) {
            return packet;
        }
    }

    private String replacePlaceholder(Player player, String text) {
        int shards = plugin.getDataManager().getShards(player.getUniqueId());
        // The number goes in before '&' codes are translated. For example, "&aShards:
        // %ixvoria_shards%" with 12 shards becomes "Shards: 12" in green.
        return ChatColor.translateAlternateColorCodes('&', text.replace("%ixvoria_shards%", String.valueOf(shards)));
    }

    /**
     * Names are tried in order, and the first readable field declared on the object's own class
     * wins; inherited fields are not searched. It returns null when no name matches, which cannot
     * be told apart from a field that holds null.
     */
    private Object getFieldValue(Object obj, String... possibleNames) {
        for (String name : possibleNames) {
            try {
                Field field = obj.getClass().getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * The first path follows public fields named connection, connection and channel. If any step
     * throws, the fallback looks for public fields by type name. It returns null if both paths
     * fail.
     */
    private Channel getChannel(Player player) {
        try {
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            Object connection = handle.getClass().getField("connection").get(handle);
            Object networkManager = connection.getClass().getField("connection").get(connection);
            return (Channel) networkManager.getClass().getField("channel").get(networkManager);
        } catch (Exception e) {
            // Fallback search
            try {
                Object handle = player.getClass().getMethod("getHandle").invoke(player);
                Object connection = getFieldByType(handle, "ServerGamePacketListenerImpl", "PlayerConnection");
                Object networkManager = getFieldByType(connection, "Connection", "NetworkManager");
                return (Channel) getFieldByType(networkManager, "Channel", "channel");
            } catch (Exception e2) { return null; }
        }
    }

    /**
     * Searches public fields only and returns the first whose type's simple name equals any given
     * name. It returns null for a null object or when nothing matches.
     */
    private Object getFieldByType(Object obj, String... typeNames) {
        if (obj == null) return null;
        for (Field f : obj.getClass().getFields()) {
            for (String typeName : typeNames) {
                if (f.getType().getSimpleName().equals(typeName)) {
                    try {
                        f.setAccessible(true);
                        return f.get(obj);
                    } catch (Exception ignored) {}
                }
            }
        }
        return null;
    }
}
