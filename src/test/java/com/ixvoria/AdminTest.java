/*
 * Tests the plugin's admin commands on a scripted server. Each test builds a TestServer rooted in
 * a JUnit temp directory, feeds it console lines and "Name: /cmd" player lines through s.run, and
 * compares the returned output with exact expectations. Each output line is tagged in brackets
 * with who received it and how, such as chat, sound, tab or actionbar. The tests cover
 * operator-only access and tab completion for /ixvoria, reloading config and data that were edited
 * on disk, the kill-shards settings and how they pay on kills, paging of the custom gain list, and
 * the startup upgrade of legacy AFK zone data with the protections applied inside AFK worlds.
 */
package com.ixvoria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminTest {

    /**
     * JUnit gives each test a new empty directory, so every server starts with no
     * plugins/AdvancedIxvoRia files, and the plugin writes its defaults there.
     */
    @TempDir
    File dir;

    @Test
    void ixvoriaCommandIsForOperatorsAndReloadsFiles() throws Exception {
        // Try-with-resources closes the server even when an assertion fails partway through a
        // test.
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alex");
            // A non-operator gets the refusal and a villager "no" sound, and gets an empty
            // suggestion line where an operator would get "shards".
            assertEquals(List.of("[Alex] You do not have permission to use this command.", "[Alex sound] ENTITY_VILLAGER_NO"),
                    s.run("Alex: /ixvoria"));
            assertEquals(List.of("[Alex tab] "), s.run("tab Alex /ixvoria sh"));
            s.run("op Alex");
            List<String> help = s.run("Alex: /ixvoria");
            // Help has 18 lines for an operator, so an added or dropped entry fails this check.
            // Passing help::toString builds the message only on failure, and it prints the whole
            // help.
            assertEquals(18, help.size(), help::toString);
            assertTrue(help.contains("[Alex]   /ixvoria shards kill set <shards> <kills> - Set kill-shards reward."), help::toString);
            assertEquals(List.of("[Alex tab] shards"), s.run("tab Alex /ixvoria sh"));
            // The commands run in order and each gives one line. "rel" gets the reload usage,
            // "info now" gets the info usage because of its extra word, and "sh" gets the general
            // usage.
            assertEquals(List.of("[console] Usage: /ixvoria reload", "[console] Usage: /ixvoria info",
                    "[console] Usage: /ixvoria <info | reload | toggle | shards>"),
                    s.run("ixvoria rel", "ixvoria info now", "ixvoria sh"));

            Path config = dir.toPath().resolve("plugins/AdvancedIxvoRia/config.yml");
            // The regex swaps the whole shard-balance line for a new template, and 5 shards are
            // written straight into data.yml under Alex's UUID.
            Files.writeString(config, Files.readString(config).replaceAll("shard-balance: .*", "shard-balance: 'Bal %shards%'"));
            File data = new File(dir, "plugins/AdvancedIxvoRia/data.yml");
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(data);
            yml.set("players." + s.server.getPlayer("Alex").getUniqueId() + ".shards", 5);
            yml.save(data);
            // Before the reload the plugin still shows its in-memory message and balance, so the
            // edits on disk are not yet seen.
            assertEquals(List.of("[Alex] You currently have 0 shards."), s.run("Alex: /shards"));
            // Only after "ixvoria reload" do both files take effect: the new template is filled
            // with the 5 shards written to disk.
            assertEquals(List.of("[console] Plugin reloaded successfully!", "[Alex] Bal 5"), s.run("ixvoria reload", "Alex: /shards"));
        }
    }

    @Test
    void killShardsFollowTheSettings() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alex", "join Steve");
            // Each bad input gets its own reply: 0 kills is "not positive", "x" is not a number,
            // an extra number brings the usage and example, and "enable now" brings the toggle
            // usage. A plain enable reports the default of 10 per 1, and the last line changes it
            // to 10 per 2.
            assertEquals(List.of("[console] Both values must be positive numbers!", "[console] Invalid number!",
                    "[console] Usage: /ixvoria shards kill set <shards> <kills>",
                    "[console] Example: /ixvoria shards kill set 10 1",
                    "[console] Usage: /ixvoria shards kill <enable|disable>", "[console] Kill-Shards system is now enabled.",
                    "[console] Current config: 10 Shard(s) per 1 kill(s).",
                    "[console] Kill-Shards configured: 10 Shard(s) per 2 kill(s)."),
                    s.run("ixvoria shards kill set 20 0", "ixvoria shards kill set 3 x", "ixvoria shards kill set 10 2 3",
                            "ixvoria shards kill enable now", "ixvoria shards kill enable", "ixvoria shards kill set 10 2"));
            // At 10 shards per 2 kills, Alex's first kill only shows that one more is needed. The
            // second kill pays 10 with an orb sound, which /shards confirms.
            assertEquals(List.of("[Alex actionbar] Kill 1 more player(s) to earn 10 Shard(s)!", "[Alex actionbar] +10 Shard(s)",
                    "[Alex sound] ENTITY_EXPERIENCE_ORB_PICKUP", "[Alex] You currently have 10 shards."),
                    s.run("kill Alex Steve", "kill Alex Steve", "Alex: /shards"));
            // While the system is disabled, kills produce no output at all.
            assertEquals(List.of("[console] Kill-Shards system is now disabled."),
                    s.run("ixvoria shards kill disable", "kill Alex Steve", "kill Alex Steve"));
            // Enabling again keeps the 10 per 2 set earlier. A death with no killer ("kill Steve")
            // and a self-kill both give no message.
            assertEquals(List.of("[console] Kill-Shards system is now enabled.", "[console] Current config: 10 Shard(s) per 2 kill(s)."),
                    s.run("ixvoria shards kill enable", "kill Steve", "kill Steve Steve"));
            // Progress is at 0 before this kill: the two kills made while disabled and the
            // self-kill were not counted after the payout.
            assertEquals(List.of("[Alex actionbar] Kill 1 more player(s) to earn 10 Shard(s)!"), s.run("kill Alex Steve"));
        }
    }

    @Test
    void gainListPagesForConsoleAndPlayer() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            assertEquals(List.of("[console] No players have a custom shard gain."), s.run("afkshards gain list"));
            // Nine players, P1 to P9, get custom gains equal to their number, which gives eight
            // entries on page 1 and one on page 2.
            for (int i = 1; i <= 9; i++) s.run("join P" + i, "set afkshards gain P" + i + " " + i);
            List<String> page = s.run("afkshards gain list");
            assertEquals(8, page.stream().filter(l -> l.endsWith("shards/min")).count(), page::toString);
            // The console page has a "Page 1 of 2" header and a "Page 1/2" footer, and P8 is the
            // last of its eight entries.
            assertTrue(page.containsAll(List.of("[console] Page 1 of 2", "[console]   » P8 -> 8 shards/min", "[console] Page 1/2")), page::toString);
            // A page argument that is not a number, "x9", falls back to page 1.
            page = s.run("afkshards gain list x9");
            assertTrue(page.contains("[console] Page 1/2"), page::toString);
            s.run("op P1");
            page = s.run("P1: /afkshards gain list 2");
            // For a player, the footer shows clickable labels as "[label]{command}". The last page
            // has only a Prev link back to page 1.
            assertTrue(page.containsAll(List.of("[P1]   » P9 -> 9 shards/min", "[P1] [< Prev] {/afkshards gain list 1}[2/2]")), page::toString);
            // A page past the end, 7, gives exactly the same output as the last page.
            assertEquals(page, s.run("P1: /afkshards gain list 7"));
            // Page 0 is treated as page 1, whose footer has only a Next link to page 2.
            assertTrue(s.run("P1: /afkshards gain list 0").contains("[P1]         [1/2] [Next >]{/afkshards gain list 2}"));
        }
    }

    @Test
    void afkWorldsAreUpgradedDiscoveredAndProtected() throws Exception {
        // Before start, an afk_zone_world folder exists, data.yml holds the legacy afk-zones
        // format, and another plugin's config uses %ixvoria_shards%.
        new File(dir, "afk_zone_world").mkdirs();
        File data = new File(dir, "plugins/AdvancedIxvoRia/data.yml");
        data.getParentFile().mkdirs();
        Files.writeString(data.toPath(), "afk-zones:\n  spawn:\n    world: world\n    x: 500.0\n    y: 64.0\n    z: 500.0\n    half-width-x: 3\n    half-length-x: 2\n    half-width-z: 1\n    half-length-z: 4\n");
        new File(dir, "plugins/Other").mkdirs();
        Files.writeString(dir.toPath().resolve("plugins/Other/config.yml"), "line: '%ixvoria_shards%'\n");
        try (TestServer s = new TestServer(dir)) {
            // At startup the plugin scans other plugins' configs and names the one that uses its
            // placeholder.
            assertTrue(s.out.contains("[INFO] [AdvancedIxvoRia] Detected placeholders in 1 plugin(s): Other"), s.out::toString);
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(data);
            // The legacy section is removed. The existing world folder becomes destination 1, and
            // the old spawn zone becomes destination 2 of type ZONE with its coordinates kept.
            assertFalse(yml.contains("afk-zones"));
            assertEquals("afk_zone_world", yml.getString("afk-destinations.1.world-name"));
            assertEquals("ZONE", yml.getString("afk-destinations.2.type"));
            assertEquals(500.0, yml.getDouble("afk-destinations.2.x"));
            assertTrue(s.run("ixvoria info").containsAll(List.of("[console]   » AFK Worlds: 1", "[console]   » AFK Zones: 1")));

            // A world folder added while the server runs is only counted after a reload, which
            // raises the AFK world count to 2.
            new File(dir, "afk_world_3").mkdirs();
            s.run("ixvoria reload", "join Alex", "op Alex");
            // From the zone centre at 500,64,500, the point 497,64,504 is 3 off on x and 4 off on
            // z, matching the converted half sizes. It is treated as inside, so it triggers the
            // entry message.
            assertTrue(s.run("move Alex 497 64 504").contains("[Alex] You have entered the AFK Zone! You will earn shards every minute."));
            assertTrue(s.run("ixvoria info").contains("[console]   » AFK Worlds: 2"));
            // Three destinations now exist, two worlds and one zone, so the toggle index completes
            // to 1, 2 and 3.
            assertEquals(List.of("[Alex tab] 1, 2, 3"), s.run("tab Alex /afkdestination toggle "));
            // The shop slot argument completes to every slot from 1 to 54, which is a six-row
            // chest.
            assertEquals(List.of("[Alex tab] 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54"),
                    s.run("tab Alex /add afkshop item "));

            s.run("join Steve", "tp Alex afk_world_3 0 101 0");
            // The protections apply only in AFK worlds. Alex, who stands in afk_world_3, takes no
            // damage while Steve does. Mob spawns and dragon or crystal entities in loaded chunks
            // are removed there but stay in "world". Portals cannot form in afk_zone_world.
            assertEquals(List.of("[Alex damage] cancelled", "[Steve damage] taken", "[ZOMBIE in afk_world_3] removed",
                    "[ZOMBIE in world] stayed", "[portal afk_zone_world] cancelled", "[portal world] formed",
                    "[ENDER_DRAGON in afk_world_3] removed", "[END_CRYSTAL in afk_zone_world] removed", "[ENDER_DRAGON in world] stayed"),
                    s.run("damage Alex", "damage Steve", "spawn afk_world_3 ZOMBIE", "spawn world ZOMBIE", "portal afk_zone_world",
                            "portal world", "chunk afk_world_3 ENDER_DRAGON", "chunk afk_zone_world END_CRYSTAL", "chunk world ENDER_DRAGON"));
        }
    }
}
