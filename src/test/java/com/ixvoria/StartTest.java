/*
 * Tests a plain start and stop. The plugin logs its version, writes config.yml and the default
 * kill-shard settings to data.yml, and gives a real answer to each of its eleven command names.
 * Balances are kept in memory and written back to data.yml on stop.
 */
package com.ixvoria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    File dir;

    @Test
    void enablesAnswersEveryCommandAndSavesOnStop() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            assertTrue(s.out.contains("[INFO] [AdvancedIxvoRia] AdvancedIxvoRia v1.4.0 has been enabled!"), s.out::toString);
            // With no other plugins present, the placeholder scan reports nothing found.
            assertTrue(s.out.contains("[INFO] [AdvancedIxvoRia] No external placeholders detected."));
            File data = new File(dir, "plugins/AdvancedIxvoRia/data.yml");
            YamlConfiguration settings = YamlConfiguration.loadConfiguration(data);
            // At start, data.yml holds the default kill-shards settings: enabled, 10 shards per 1
            // kill.
            assertEquals(10, settings.getInt("settings.kill-shards-amount"));
            assertEquals(1, settings.getInt("settings.kill-shards-kills"));
            assertTrue(settings.getBoolean("settings.kill-shards-enabled"));
            assertTrue(new File(dir, "plugins/AdvancedIxvoRia/config.yml").isFile());

            for (String command : List.of("afk", "ixvoria", "afkdestination", "afkshop", "shards", "set", "add", "give",
                    "create", "delete", "afkshards")) {
                List<String> answer = s.run(command);
                // Each command with no arguments gives some reply, and that reply is not the
                // server's unknown-command message.
                assertFalse(answer.isEmpty() || answer.get(0).contains("Unknown command"), command + ": " + answer);
            }
            assertTrue(s.run("ixvoria info").contains("[console]   » Version: 1.4.0"));

            // Giving to an unknown player changes nothing. Only Alex's 4 shards are held.
            s.run("give shards Nobody 1", "join Alex", "give shards Alex 4");
            data.delete();
            s.server.stop();
            assertTrue(s.out.contains("[INFO] [AdvancedIxvoRia] AdvancedIxvoRia v1.4.0 has been disabled!"), s.out::toString);
            // data.yml is deleted while the server runs. Stopping the server writes it again from
            // memory, with Alex's 4 shards.
            assertTrue(Files.readString(data.toPath()).contains("shards: 4"));
        }
    }
}
