// Part of the stand-in for the game server internals that PacketInjector reaches (see README.md).
package net.minecraft.network;

import io.netty.channel.Channel;

public class Connection {

    public final Channel channel;

    public Connection(Channel channel) {
        this.channel = channel;
    }
}
