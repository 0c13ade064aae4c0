// Part of the stand-in for the game server internals that PacketInjector reaches (see README.md).
package net.minecraft.network.protocol.game;

import java.util.UUID;

public record ClientboundBossEventPacket(UUID id) {
}
