/*
 * Tests the AFK shop. /add afkshop item stores the held item in config.yml under shop.items, keyed
 * by item name and slot, with a zero-based slot, a price and an optional command taken from the
 * trailing words. /afkshop shows the items in a menu where a click buys one if the balance covers
 * the price: it takes the shards, gives the item, runs the command and refreshes the menu. /delete
 * afkshop item removes an entry through a confirmation menu.
 */
package com.ixvoria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopTest {

    /**
     * The menu line for the sword: the user's slot 5 becomes chest slot 4, with the price shown in
     * the lore.
     */
    static final String SWORD = "4=DIAMOND_SWORD [ | Price: 100 shards | Click to purchase!]";

    @TempDir
    File dir;

    @Test
    void addStoresHeldItemAcrossRestartAndRefusesBadInput() throws Exception {
        File config = new File(dir, "plugins/AdvancedIxvoRia/config.yml");
        try (TestServer s = new TestServer(dir)) {
            List<String> out = s.run("join Alex", "op Alex", "Alex: /add afkshop item 5 100", "hold Alex DIAMOND_SWORD",
                    "Alex: /add afkshop item 0 100", "Alex: /add afkshop item 55 100", "Alex: /add afkshop item 5 x");
            assertTrue(out.contains("[Alex] You must be holding an item in your main hand!"), out::toString);
            // Adding needs an item in hand, and slots 0 and 55 are both outside 1 to 54.
            assertEquals(2, out.stream().filter("[Alex] Slot must be between 1 and 54."::equals).count(), out::toString);
            assertTrue(out.contains("[Alex] Invalid price: x. Must be a number."), out::toString);
            // None of the failed adds wrote anything to the config.
            assertFalse(YamlConfiguration.loadConfiguration(config).contains("shop.items"));

            out = s.run("Alex: /add afkshop item 5 100");
            assertTrue(out.contains("[Alex] Item Diamond Sword has been added to the AFK Shop at slot 5 with price 100 "
                    + "shards. No command set."), out::toString);
            s.restart();
            YamlConfiguration c = YamlConfiguration.loadConfiguration(config);
            // The key is built from the item name and the user's slot, while the slot stored
            // inside it is the zero-based 4. The entry survives a restart.
            assertEquals(4, c.getInt("shop.items.diamond_sword_slot5.slot"));
            assertEquals(100, c.getInt("shop.items.diamond_sword_slot5.price"));
            assertEquals("[Bob opens] \"AFK Shop\" " + SWORD, s.run("join Bob", "Bob: /afkshop").get(0));
        }
    }

    @Test
    void buyNeedsEnoughShardsThenPaysGivesItemAndRunsCommand() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // The trailing word "shards" becomes the entry's command, so a purchase runs /shards
            // for the buyer.
            s.run("join Alex", "op Alex", "hold Alex DIAMOND_SWORD", "Alex: /add afkshop item 5 100 shards", "join Bob",
                    "give shards Bob 50");
            List<String> out = s.run("Bob: /afkshop", "click Bob 4", "inv Bob");
            assertTrue(out.contains("[Bob] You do not have enough shards! You need 100 shards."), out::toString);
            // With 50 of the 100 needed, the purchase is refused, Bob's inventory stays empty and
            // his balance is unchanged.
            assertTrue(out.contains("[Bob own] "), out::toString);
            assertTrue(s.run("Bob: /shards").contains("[Bob] You currently have 50 shards."));

            out = s.run("give shards Bob 100", "click Bob 4", "inv Bob");
            // With 150, the purchase pays 100. The /shards command then reports the remaining 50,
            // the shop refreshes, and the sword lands in Bob's first slot.
            assertTrue(out.contains("[Bob] You currently have 50 shards."), out::toString);
            assertTrue(out.contains("[Bob] You purchased DIAMOND SWORD for 100 shards."), out::toString);
            assertTrue(out.contains("[Bob view] \"AFK Shop\" " + SWORD), out::toString);
            assertTrue(out.contains("[Bob own] 0=DIAMOND_SWORD"), out::toString);
        }
    }

    @Test
    void deleteMenuRemovesTheEntry() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alex", "op Alex", "hold Alex DIAMOND_SWORD", "Alex: /add afkshop item 5 100");
            List<String> out = s.run("Alex: /delete afkshop item", "click Alex 4", "click Alex 6", "Alex: /afkshop");
            assertTrue(out.contains("[Alex] Item Diamond Sword (Slot 5) has been successfully deleted."), out::toString);
            // Slot 4 picks the entry and slot 6 confirms. The reopened shop is empty and the
            // config key is gone.
            assertEquals("[Alex opens] \"AFK Shop\" ", out.get(out.size() - 1));
            assertFalse(YamlConfiguration.loadConfiguration(new File(dir, "plugins/AdvancedIxvoRia/config.yml"))
                    .contains("shop.items.diamond_sword_slot5"));

            // A click on the player's own item (hotbar slot 0, raw slot 81) is not a click on entry slot 0.
            s.run("Alex: /add afkshop item 1 100", "Alex: /delete afkshop item");
            assertFalse(s.run("click Alex 81").stream().anyMatch(l -> l.contains("Confirm Deletion")));
            // Of two entries in one slot the menu shows the later one, and that one is deleted.
            s.run("close Alex", "Alex: /add afkshop item 5 100", "hold Alex STONE", "Alex: /add afkshop item 5 200",
                    "Alex: /delete afkshop item", "click Alex 4", "click Alex 6");
            YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(dir, "plugins/AdvancedIxvoRia/config.yml"));
            // Adding the stone to slot 5 makes a second key, stone_slot5, beside
            // diamond_sword_slot5. Only stone_slot5 is removed, so the sword entry stays.
            assertTrue(c.contains("shop.items.diamond_sword_slot5") && !c.contains("shop.items.stone_slot5"));
        }
    }
}
