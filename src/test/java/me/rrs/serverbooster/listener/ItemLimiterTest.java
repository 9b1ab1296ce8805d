/*
 * Exercises the item limiter, which lets one dropped Item entity stand for a larger logical stack.
 * The count is kept in the entity's persistent data under the plugin's stack_size key, and the
 * custom name shows it as "x<n> <material>". The tests drop items and fire merge and pickup
 * events, then read the stored count through size and the name as plain text. Folding on drop,
 * crowding and merge limits, and pickups by players and hoppers each get a test, with
 * configuration overrides passed to StandIn.paper where needed.
 */
package me.rrs.serverbooster.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.rrs.serverbooster.StandIn;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Hopper;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import standin.Thing;
import standin.Things;
import standin.WorldImpl;

/** Dropped items stand for logical stacks, kept in persistent data and shown by name. */
class ItemLimiterTest {

    @Test
    void aDropBesideASimilarItemFoldsIntoItsStackUpToTheMaximum() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            // A drop of 10 becomes one entity whose visible stack holds 1 while the stored count
            // is 10.
            Item first = w.dropItem(new Location(w, 10, 64, 10), new ItemStack(Material.STONE, 10));
            assertEquals(1, first.getItemStack().getAmount());
            // One block away, 5 more stone fold into the first item: the new drop is removed and
            // the first now counts 15.
            Item second = w.dropItem(new Location(w, 11, 64, 10), new ItemStack(Material.STONE, 5));
            assertTrue(second.isDead());
            assertEquals(15, size(s, first));
            assertEquals("x15 stone", Things.plain(first.customName()));
            assertTrue(first.isCustomNameVisible());
            // Folding 50 into 15 would give 65, over the stack maximum, so this drop stays its own
            // entity with its full count.
            Item apart = w.dropItem(new Location(w, 12, 64, 10), new ItemStack(Material.STONE, 50));
            assertFalse(apart.isDead());
            assertEquals(50, size(s, apart));
        }
    }

    @Test
    void crowdedDropsAndMergesOverTheMaximumAreCancelled() throws Exception {
        // With visual stacking off, each dirt drop stays its own entity. 21 drops spread over x 10
        // to 13 are allowed, and the 22nd, two blocks away on z, is refused.
        try (StandIn s = StandIn.paper("item-merging.visual-stacking", false)) {
            World w = s.server.getWorld("world");
            for (int i = 0; i < 21; i++) {
                assertFalse(w.dropItem(new Location(w, 10 + i % 4, 64, 10), new ItemStack(Material.DIRT)).isDead());
            }
            assertTrue(w.dropItem(new Location(w, 10, 64, 12), new ItemStack(Material.DIRT)).isDead());
            // Merges are checked against the maximum: 40 + 30 = 70 is cancelled, while 40 + 20 =
            // 60 fits and the target's name shows x60.
            Item target = item(w, 40);
            ItemMergeEvent over = new ItemMergeEvent(item(w, 30), target);
            s.server.getPluginManager().callEvent(over);
            assertTrue(over.isCancelled());
            ItemMergeEvent fits = new ItemMergeEvent(item(w, 20), target);
            s.server.getPluginManager().callEvent(fits);
            assertFalse(fits.isCancelled());
            assertEquals("x60 stone", Things.plain(target.customName()));
        }
    }

    @Test
    void withTheMergeLimitOffAMergeStillCarriesTheSourcesLogicalCount() throws Exception {
        // The two drops are 20 blocks apart, so they stay separate. With the merge limit off, the
        // merge event still adds the source's stored 5 to the target's 10.
        try (StandIn s = StandIn.paper("item-merging.limit-merges", false)) {
            World w = s.server.getWorld("world");
            Item target = w.dropItem(new Location(w, 10, 64, 10), new ItemStack(Material.STONE, 10));
            Item source = w.dropItem(new Location(w, 30, 64, 10), new ItemStack(Material.STONE, 5));
            s.server.getPluginManager().callEvent(new ItemMergeEvent(source, target));
            assertEquals(15, size(s, target));
            assertEquals("x15 stone", Things.plain(target.customName()));
        }
    }

    @Test
    void playersAndHoppersPickUpTheWholeLogicalStackLeavingWhatDoesNotFit() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            Player p = s.server.join("Steve", false);
            // Slots 0 to 39 hold dirt, leaving only slot 40, the off hand, free. Picking up 100
            // stone puts 64 there and leaves 36 in the stored count and the name. The event is
            // cancelled even though the items move.
            for (int i = 0; i < 40; i++) {
                p.getInventory().setItem(i, new ItemStack(Material.DIRT, 64));
            }
            Item item = w.dropItem(new Location(w, 10, 64, 10), new ItemStack(Material.STONE, 100));
            EntityPickupItemEvent pickup = new EntityPickupItemEvent(p, item, 0);
            s.server.getPluginManager().callEvent(pickup);
            assertTrue(pickup.isCancelled());
            assertEquals(64, p.getInventory().getItem(40).getAmount());
            assertEquals(36, size(s, item));
            assertEquals("x36 stone", Things.plain(item.customName()));
            // A hopper directly under the item takes all 36 in one pickup, and the item entity is
            // removed.
            w.getBlockAt(10, 63, 10).setType(Material.HOPPER);
            Inventory hopper = ((Hopper) w.getBlockAt(10, 63, 10).getState()).getInventory();
            s.server.getPluginManager().callEvent(new InventoryPickupItemEvent(hopper, item));
            assertEquals(36, hopper.getItem(0).getAmount());
            assertTrue(item.isDead());
        }
    }

    /**
     * Reads the logical count kept under the plugin's stack_size key as an integer.
     */
    private static int size(StandIn s, Item item) {
        return item.getPersistentDataContainer().get(new NamespacedKey(s.plugin, "stack_size"), PersistentDataType.INTEGER);
    }

    /**
     * Adds an item entity through WorldImpl at (50, 64, 50), away from the drops in the other
     * tests, and then sets its stack directly.
     */
    private static Item item(World w, int amount) {
        Item item = (Item) ((WorldImpl) Thing.of(w)).add(EntityType.ITEM, new Location(w, 50, 64, 50));
        item.setItemStack(new ItemStack(Material.STONE, amount));
        return item;
    }
}
