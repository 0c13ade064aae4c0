// Part of the stand-in for the game server internals that PacketInjector reaches (see README.md).
package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.network.chat.Component;

/** One sidebar line: its owner, score and, when set, the text shown instead of the owner. */
public record ClientboundSetScorePacket(String owner, String objectiveName, int score, Optional<Component> display,
        Optional<Object> numberFormat) {
}
