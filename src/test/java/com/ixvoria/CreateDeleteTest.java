/*
 * Tests creating and deleting AFK destinations. /create afkworld generates a world folder with
 * level.dat and builds at its spawn, and that world then pays shards. /delete afkworld goes
 * through a list menu and then a confirmation menu, which moves players out and removes the world
 * and its folder. Zones are built from coordinate ranges around the operator, entered and left by
 * walking, and deleted by menu or by index. Non-operators and bad arguments are refused, and
 * nothing is created as a result.
 */
package com.ixvoria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateDeleteTest {

    @TempDir
    File dir;

    @Test
    void afkWorldIsCreatedPaysAndIsDeletedWithItsFolder() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            List<String> out = s.run("join Alex", "op Alex", "Alex: /create afkworld");
            assertTrue(out.contains("[Alex] AFK World #1 created successfully."), out::toString);
            File folder = new File(dir, "afk_world_1");
            assertTrue(new File(folder, "level.dat").isFile());
            // A block stands at 0,100,1, just below the spawn point 0.5,101,0.5 that entry
            // teleports to.
            assertFalse(s.server.getWorld("afk_world_1").getBlockAt(0, 100, 1).getType().isAir());
            // Houses stand on plots centred inside radius 88; no chorus tree grows in one, even where it reaches past 88.
            for (int cx = -98; cx < 98; cx += 15)
                for (int cz = -98; cz < 98; cz += 15)
                    for (int x = cx - 4; cx * cx + cz * cz < 88 * 88 && x <= cx + 4; x++)
                        for (int z = cz - 4; z <= cz + 4; z++)
                            for (int y = 101; y <= 108; y++)
                                assertFalse(s.server.getWorld("afk_world_1").getBlockAt(x, y, z).getType().name().startsWith("CHORUS"), x + " " + y + " " + z);

            out = s.run("Alex: /afk 1", "wait 5");
            assertTrue(out.contains("[Alex teleport] afk_world_1 0.5 101.0 0.5"), out::toString);
            out = s.run("wait 60");
            assertTrue(out.contains("[Alex actionbar] +1 Shard(s)"), out::toString);
            // One minute inside pays the default single shard, and the data manager records it for
            // Alex's UUID.
            assertEquals(1, s.plugin.getDataManager().getShards(s.server.getPlayer("Alex").getUniqueId()));

            // The direct form deletes zones only.
            assertTrue(s.run("delete ixvoria 1").contains("[console] AFK Zone #1 does not exist."));
            out = s.run("Alex: /delete afkworld", "click Alex 0", "click Alex 2");
            // Slot 0 picks the world, and slot 2 on the confirmation screen goes back. The list
            // reopens with the world still in slot 0.
            assertTrue(out.get(out.size() - 1).startsWith("[Alex opens] \"Delete AFK World\" 0=AMETHYST_BLOCK"), out::toString);
            out = s.run("click Alex 0", "click Alex 6");
            assertTrue(out.contains("[Alex teleport] world 0.0 64.0 0.0"), out::toString);
            // Slot 6 confirms the deletion. Alex, who was inside, is sent to 0,64,0 before the
            // world and folder go, and the list reopens empty.
            assertTrue(out.contains("[Alex] AFK World #1 and its files have been deleted successfully."), out::toString);
            assertEquals("[Alex opens] \"Delete AFK World\" ", out.get(out.size() - 1));
            assertNull(s.server.getWorld("afk_world_1"));
            assertFalse(folder.exists());
            assertTrue(s.run("ixvoria info").contains("[console]   » AFK Worlds: 0"));
        }
    }

    @Test
    void zoneMakesWalkersAfkAndIsDeletedByMenuOrIndex() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            List<String> out = s.run("join Alex", "op Alex", "move Alex 100 70 100", "Alex: /create ixvoria 5-5 3-3 5-5",
                    "move Alex 90 70 100", "move Alex 105 70 100");
            assertTrue(out.contains("[Alex] AFK Zone #1 created successfully."), out::toString);
            assertTrue(out.contains("[Alex] You have entered the AFK Zone! You will earn shards every minute."), out::toString);
            out = s.run("move Alex 106 70 100");
            assertTrue(out.contains("[Alex] You have left the AFK Zone"), out::toString);

            // A click on the player's own item (hotbar slot 0) picks no zone; zone #1 is raw slot 0.
            s.run("move Alex 100 70 100", "hold Alex DIAMOND_SWORD", "Alex: /delete ixvoria");
            out = s.run("click Alex 81");
            assertFalse(out.stream().anyMatch(l -> l.contains("Confirm Deletion")), out::toString);
            out = s.run("close Alex", "Alex: /delete ixvoria", "click Alex 0", "click Alex 6");
            // Deleting the zone Alex stands in also gives him the leave message. The sword check
            // shows the menu clicks did not take his held item.
            assertTrue(out.contains("[Alex] You have left the AFK Zone"), out::toString);
            assertTrue(out.contains("[Alex] AFK Zone #1 deleted successfully."), out::toString);
            assertEquals(Material.DIAMOND_SWORD, s.server.getPlayer("Alex").getInventory().getItemInMainHand().getType());

            out = s.run("move Alex 100 70 100", "Alex: /create ixvoria 5-5 3-3 5-5", "Alex: /delete ixvoria 1",
                    "move Alex 101 70 101");
            assertTrue(out.contains("[Alex] AFK Zone #1 deleted successfully."), out::toString);
            // After deletion by index, walking to 101,70,101 no longer reports an entry.
            assertFalse(out.stream().anyMatch(l -> l.contains("entered")), out::toString);
        }
    }

    @Test
    void refusesNonOperatorsAndBadArguments() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Bob", "join Alex", "op Alex", "Alex: /create ixvoria 5-5 3-3 5-5");
            for (String cmd : List.of("/create afkworld", "/create ixvoria 5-5 3-3 5-5", "/delete ixvoria 1", "/delete ixvoria")) {
                List<String> out = s.run("Bob: " + cmd);
                // Each of the four forms refuses Bob with the same two lines, whatever its
                // arguments.
                assertEquals(List.of("[Bob] You do not have permission to use this command.", "[Bob sound] ENTITY_VILLAGER_NO"), out, cmd);
            }
            // Two range arguments instead of three get the usage line.
            assertTrue(s.run("Alex: /create ixvoria 5 3-3").contains("[Alex] Usage: /create ixvoria <X-X> <Y-Y> <Z-Z>"));
            assertTrue(s.run("Alex: /delete ixvoria 42").contains("[Alex] AFK Zone #42 does not exist."));
            List<String> out = s.run("ixvoria info");
            // The refused and bad attempts added nothing: there is still one zone and no world,
            // and no afk_world_2 folder was made.
            assertTrue(out.contains("[console]   » AFK Zones: 1") && out.contains("[console]   » AFK Worlds: 0"), out::toString);
            assertFalse(new File(dir, "afk_world_2").exists());
        }
    }
}
