/*
 * Tests the plugin's two client-facing hooks. One is the PlaceholderAPI expansion, which fills
 * %ixvoria_shards% and leaves other %ixvoria_% keys as they are, and which the enable-papi setting
 * switches off after a restart. The other is a handler added to each player's Netty pipeline. It
 * fills placeholders in scoreboard lines, drops boss bar packets while the player is in an AFK
 * world, and is removed when the player quits.
 */
package com.ixvoria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import io.netty.channel.ChannelPipeline;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HooksTest {

    @TempDir
    File dir;

    @Test
    void placeholderGivesShardsUnlessPapiIsDisabled() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alex", "set shards Alex 7");
            // The unknown key %ixvoria_x% is left in the text unchanged.
            assertEquals(List.of("[papi Alex] Shards: 7 %ixvoria_x%"), s.run("papi Alex Shards: %ixvoria_shards% %ixvoria_x%"));

            Path config = dir.toPath().resolve("plugins/AdvancedIxvoRia/config.yml");
            Files.writeString(config, Files.readString(config).replace("enable-papi: true", "enable-papi: false"));
            s.restart();
            // With enable-papi set to false and the server restarted, the placeholder stays
            // unfilled.
            assertEquals(List.of("[papi Alex] Shards: %ixvoria_shards%"), s.run("papi Alex Shards: %ixvoria_shards%"));
            // The registration log appears once across both starts, so the second start did not
            // register the expansion.
            assertEquals(1, s.out.stream().filter(l -> l.contains("PlaceholderAPI expansion registered")).count(), s.out::toString);
        }
    }

    @Test
    void packetHandlerFillsScoresDropsAfkBossBarsAndLeavesOnQuit() throws Exception {
        // The folder exists before start, so afk_zone_world is set up as an AFK world.
        new File(dir, "afk_zone_world").mkdirs();
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alex", "give shards Alex 12");
            List<String> got = s.run("score Alex &aShards: %ixvoria_shards%", "score Alex Kills", "bossbar Alex",
                    "tp Alex afk_zone_world 0 101 0", "bossbar Alex", "tp Alex world 0 101 0", "bossbar Alex");
            assertEquals(List.of("[Alex score] Shards: 12", "[Alex score] Kills", "[Alex bossbar] received",
                    "[Alex bossbar] dropped", "[Alex bossbar] received"),
                    got.stream().filter(l -> l.contains(" score]") || l.contains("bossbar] d") || l.contains("bossbar] r")).toList());

            ChannelPipeline pipeline = s.server.getPlayer("Alex").getHandle().connection.connection.channel.pipeline();
            assertNotNull(pipeline.get("ixvoria_packet_handler"));
            s.run("quit Alex");
            // The handler is found under the name ixvoria_packet_handler while Alex is online and
            // is gone after he quits.
            assertNull(pipeline.get("ixvoria_packet_handler"), pipeline.names()::toString);
        }
    }
}
