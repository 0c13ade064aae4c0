/*
 * Tests the /afk flow on the scripted server, where "wait n" moves the clock forward by n seconds.
 * The flow covers the destination menu, the 5-second countdown that moving or repeating the
 * command cancels, arrival, the per-minute shard timer in the action bar, leaving, operator
 * toggles that evict players, and resuming the timer after a rejoin. Scripts build on each other
 * within a test, so each step assumes the position and timer state left by the one before.
 */
package com.ixvoria;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AfkTest {

    @TempDir
    File dir;

    /**
     * IN is the arrival point at afk_world_1's spawn. BACK is Alex's return to 3,64,3, the spot
     * set by "move" before entering.
     */
    static final String IN = "[Alex teleport] afk_world_1 0.5 101.0 0.5", BACK = "[Alex teleport] world 3.0 64.0 3.0";

    /**
     * Reports whether any of Alex's lines is a teleport. Tests use it to check that a countdown
     * did not finish.
     */
    static boolean moved(List<String> r) {
        return r.stream().anyMatch(l -> l.startsWith("[Alex teleport]"));
    }

    @Test
    void menuCountdownEntersAndLeaveButtonReturns() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("create afkworld", "join Alex", "move Alex 3 64 3");
            List<String> r = s.run("Alex: /afk");
            // The menu lists AFK World #1 in slot 0 and a leave barrier in the last slot, 53.
            assertTrue(r.get(0).startsWith("[Alex opens] \"AFK Destinations\" 0=AMETHYST_BLOCK \"AFK World #1\""), r::toString);
            assertTrue(r.get(0).contains(", 53=BARRIER \"Leave AFK Destination\""), r::toString);
            r = s.run("click Alex 0", "wait 4");
            // Four seconds after the click the countdown has shown 5s and Alex has not moved yet.
            assertTrue(r.contains("[Alex actionbar] Teleporting in 5s") && !moved(r), r::toString);
            r = s.run("wait 1", "wait 1");
            // The fifth second teleports Alex, and the shard timer starts at 59s.
            assertTrue(r.contains(IN) && r.contains("[Alex actionbar] Next Shard(s) in: 59s"), r::toString);

            r = s.run("Alex: /afk", "click Alex 53", "wait 5");
            // The leave button runs its own 5-second countdown and then returns Alex to where he
            // stood before entering.
            assertTrue(r.contains("[Alex actionbar] Leaving AFK Zone in 5s") && r.contains(BACK), r::toString);

            r = s.run("Alex: /afk 1", "wait 2", "move Alex 5 64 3", "wait 5");
            // Moving two blocks during the countdown cancels it, and no teleport follows even
            // after the full 5 seconds.
            assertTrue(r.contains("[Alex] Teleportation cancelled because you moved") && !moved(r), r::toString);
            r = s.run("Alex: /afk 1", "wait 1", "Alex: /afk 1", "wait 5");
            // A second /afk 1 during a running countdown cancels it rather than restarting it.
            assertTrue(r.contains("[Alex] Teleportation cancelled.") && !moved(r), r::toString);
            // A teleport to another world counts as moving and leaves other countdowns running.
            r = s.run("join Bob", "Alex: /afk 1", "Bob: /afk 1", "wait 1", "tp Alex afk_world_1 5 101 5", "wait 5");
            assertTrue(r.contains("[Alex] Teleportation cancelled because you moved") && r.contains("[Bob teleport] afk_world_1 0.5 101.0 0.5"), r::toString);
        }
    }

    @Test
    void zoneLeaveByCommandAndShardTimerKeepProgress() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alex", "op Alex", "Alex: /create ixvoria 5-5 3-3 5-5", "move Alex 20 64 20");
            // After the 5-second countdown and 59 more seconds the timer reads 1s, and nothing has
            // been paid yet.
            List<String> r = s.run("Alex: /afk 1", "wait 5", "wait 59");
            assertTrue(r.contains("[Alex teleport] world 0.0 64.0 0.0") && r.contains("[Alex actionbar] Next Shard(s) in: 1s"), r::toString);
            assertFalse(r.contains("[Alex actionbar] +1 Shard(s)"), r::toString);
            r = s.run("wait 1", "Alex: /shards", "wait 10");
            // At the 60th second the default gain of 1 shard is paid. The last line, 10 seconds
            // later, shows 50s, so the timer restarts at 60.
            assertTrue(r.contains("[Alex actionbar] +1 Shard(s)") && r.contains("[Alex] You currently have 1 shards."), r::toString);
            assertTrue(r.get(r.size() - 1).equals("[Alex actionbar] Next Shard(s) in: 50s"), r::toString);

            r = s.run("Alex: /afk 1", "wait 5", "wait 30");
            // /afk 1 from inside the zone leaves it and returns Alex to 20,64,20. The timer still
            // runs during the 5-second leave countdown, from 50s to 45s. It then stops while Alex
            // is out, so 44s never appears in 30 seconds.
            assertTrue(r.contains("[Alex teleport] world 20.0 64.0 20.0") && r.contains("[Alex actionbar] Next Shard(s) in: 45s"), r::toString);
            assertFalse(r.contains("[Alex actionbar] Next Shard(s) in: 44s"), r::toString);
            r = s.run("Alex: /afk 1", "wait 5", "wait 1");
            // Entering again keeps that progress, and one second inside brings the timer to 44s.
            assertTrue(r.contains("[Alex actionbar] Next Shard(s) in: 44s"), r::toString);
        }
    }

    @Test
    void refusesMissingDisabledOrNoDestinationBadArgsAndConsole() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            List<String> r = s.run("join Alex", "Alex: /afk", "afk");
            assertTrue(r.contains("[Alex] There are no AFK Destinations yet.") && r.contains("[Alex sound] ENTITY_VILLAGER_NO"), r::toString);
            // The console cannot use /afk at all.
            assertTrue(r.contains("[console] This command can only be run by players."), r::toString);
            r = s.run("create afkworld", "Alex: /afk x");
            // An index that is not a number gets the usage and a sound.
            assertTrue(r.contains("[Alex] Usage: /afk [index]") && r.contains("[Alex sound] ENTITY_VILLAGER_NO"), r::toString);
            r = s.run("Alex: /afk 99", "wait 6");
            // Index 99 gives exactly two lines, the second being the sound, and no countdown or
            // teleport follows.
            assertTrue(r.get(1).equals("[Alex sound] ENTITY_VILLAGER_NO") && r.size() == 2, r::toString);
            r = s.run("afkdestination toggle 1", "Alex: /afk 1", "wait 6");
            // A destination that has been toggled off refuses entry with the unavailable message.
            assertTrue(r.contains("[Alex] AFK Zone currently unavailable. Please contact the server operators for more information."), r::toString);
            assertTrue(r.contains("[Alex sound] ENTITY_VILLAGER_NO") && !moved(r), r::toString);
        }
    }

    @Test
    void toggleEvictsAfkPlayersAndRefusesEntry() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // Alex enters destination 1 and Bob destination 2. Both countdowns finish in the same
            // 5 seconds.
            s.run("create afkworld", "create afkworld", "join Alex", "join Bob", "move Alex 3 64 3",
                    "Alex: /afk 1", "Bob: /afk 2", "wait 5");
            List<String> r = s.run("afkdestination toggle 1");
            assertTrue(r.contains("[console] Entry to AFK Destination #1 is now disabled."), r::toString);
            // Disabling #1 sends Alex back to his entry spot with the kick message, and Bob in #2
            // sees nothing.
            assertTrue(r.contains(BACK) && r.contains("[Alex] You have been kicked from the AFK Zone because the server operators have disabled access."), r::toString);
            assertFalse(r.stream().anyMatch(l -> l.startsWith("[Bob")), r::toString);
            r = s.run("Alex: /afk 1", "wait 6");
            assertTrue(r.contains("[Alex] AFK Zone currently unavailable. Please contact the server operators for more information.") && !moved(r), r::toString);

            r = s.run("afkdestination toggle");
            // A toggle with no index disables every destination, which evicts Bob to 0,64,0, where
            // he stood before entering.
            assertTrue(r.contains("[console] Entry to all AFK Destinations is now disabled.") && r.contains("[Bob teleport] world 0.0 64.0 0.0"), r::toString);
            r = s.run("afkdestination toggle", "Alex: /afk 1", "wait 5");
            // The second global toggle enables all destinations, including #1, which had been
            // disabled on its own before.
            assertTrue(r.contains("[console] Entry to all AFK Destinations is now enabled.") && r.contains(IN), r::toString);

            assertTrue(s.run("afkdestination toggle x").contains("[console] Usage: /afkdestination toggle [index] — index must be a number."));
            assertTrue(s.run("afkdestination toggle 9").contains("[console] AFK Destination #9 does not exist."));
        }
    }

    @Test
    void rejoinResumesTimerAndDisabledWorldEvictsOnJoin() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            List<String> r = s.run("create afkworld", "join Alex", "move Alex 3 64 3", "Alex: /afk 1", "wait 5", "wait 2");
            // Two seconds after arrival the timer reads 58s.
            assertTrue(r.get(r.size() - 1).equals("[Alex actionbar] Next Shard(s) in: 58s"), r::toString);
            r = s.run("quit Alex", "wait 3", "join Alex", "wait 1");
            // Three seconds offline do not advance the timer. It resumes at 57s after the rejoin
            // without a new teleport.
            assertTrue(r.contains("[Alex actionbar] Next Shard(s) in: 57s") && !moved(r), r::toString);

            s.run("quit Alex", "afkdestination toggle 1");
            // The destination is disabled while Alex is offline. The eviction on join comes after
            // a short delay: not within 0.2 s, but by 0.25 s.
            r = s.run("join Alex", "wait 0.2");
            assertFalse(moved(r), r::toString);
            r = s.run("wait 0.05");
            assertTrue(r.contains(BACK) && r.contains("[Alex] You have been kicked from the AFK Zone because the server operators have disabled access."), r::toString);
        }
    }
}
