/*
 * Tests the shard balance commands and the per-player AFK gain: /give shards adds to a balance,
 * /set shards replaces it, and /set afkshards gain sets a custom per-minute rate that replaces the
 * default and appears in /afkshards gain list. A further test walks every refusal: non-operators,
 * amounts that are not numbers or are out of range, unknown players and wrong forms. It then
 * checks that none of them changed any state.
 */
package com.ixvoria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShardsCommandsTest {

    @TempDir
    File dir;

    @Test
    void giveAndSetChangeTheShownBalance() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            List<String> r = s.run("join Alex", "Alex: /shards", "give shards Alex 5", "Alex: /shards", "set shards Alex 2", "Alex: /shards");
            // Give messages both the console and the player, while set only replies to the
            // console. The balance goes 0, then 5, then exactly 2.
            assertEquals(List.of("[Alex] You currently have 0 shards.", "[console] Gave 5 shards to Alex.", "[Alex] You received 5 shards.",
                    "[Alex] You currently have 5 shards.", "[console] Set Alex's shards to 2.", "[Alex] You currently have 2 shards."), r);
        }
    }

    @Test
    void customGainReplacesDefaultAndIsListed() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            List<String> r = s.run("create afkworld", "join Alex", "set afkshards gain Alex 3", "afkshards gain list");
            assertTrue(r.contains("[console] Set Alex's AFK shards gain to 3 shards/min."), r::toString);
            assertTrue(r.contains("[console]   » Alex -> 3 shards/min"), r::toString);
            // After the 5-second countdown and 60 seconds inside, the custom gain pays 3 shards
            // instead of the default 1.
            r = s.run("Alex: /afk 1", "wait 65", "Alex: /shards");
            assertTrue(r.contains("[Alex actionbar] +3 Shard(s)") && r.contains("[Alex] You currently have 3 shards."), r::toString);
        }
    }

    @Test
    void refusesNonOpsBadAmountsUnknownPlayersAndWrongForms() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            String no = "[Alex] You do not have permission to use this command.", sound = "[Alex sound] ENTITY_VILLAGER_NO";
            s.run("join Alex");
            for (String c : List.of("give shards Alex 5", "set shards Alex 5", "set afkshards gain Alex 5", "afkshards gain list"))
                assertEquals(List.of(no, sound), s.run("Alex: /" + c), c);

            s.run("op Alex");
            // A player who gets an error also hears the villager sound, while the console cases
            // below get only the message line.
            assertEquals(List.of("[Alex] Invalid amount: x", sound), s.run("Alex: /set shards Alex x"));
            // Each pair is a console command and its single expected reply. Give needs at least 1,
            // set accepts 0 but not -1, and a missing or unknown subcommand gets the matching
            // usage.
            String[][] cases = {
                    {"give shards Alex x", "Invalid amount: x"}, {"give shards Alex 0", "Amount must be at least 1."},
                    {"give shards Nobody 5", "Player not found: Nobody"}, {"give Alex 5", "Usage: /give shards <player> <amount>"},
                    {"set shards Alex -1", "Amount must be at least 0."}, {"set afkshards gain Nobody 3", "Player not found: Nobody"},
                    {"set shards Alex", "Usage: /set shards <player> <amount>"},
                    {"set coins Alex 5", "Usage: /set <shards <player> <amount> | afkshards gain <player> <amount>>"},
                    {"afkshards gain", "Usage: /afkshards gain list [page]"}};
            for (String[] c : cases)
                assertEquals(List.of("[console] " + c[1]), s.run(c[0]), c[0]);
            // None of the refused commands changed Alex's balance or added a custom gain.
            assertEquals(List.of("[Alex] You currently have 0 shards."), s.run("Alex: /shards"));
            assertEquals(List.of("[console] No players have a custom shard gain."), s.run("afkshards gain list"));
        }
    }
}
