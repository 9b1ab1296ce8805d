/*
 * Drives the /sb dashboard chest for a player named Admin, joined with the flag true. It reads
 * each slot's name and lore as plain text and fires click and drag events through the plugin
 * manager. The helpers top, slot and click all act on the player's currently open inventory, so
 * each assertion sees whatever page the last click and tick left open. Page changes show up only
 * after a server tick, which is why page-changing clicks are followed by tick(1). The tests cover
 * rendering and refresh, the main-page action buttons, and module toggles written back to
 * config.yml on both Paper and Spigot.
 */
package me.rrs.serverbooster.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import me.rrs.serverbooster.StandIn;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import standin.Things;

/** The dashboard chest opened by /sb, its pages, buttons and module toggles. */
class DashboardTest {

    private static Inventory top(Player p) {
        return p.getOpenInventory().getTopInventory();
    }

    /** Plain name, then " | " and each plain lore line, of the item in a slot of the open chest. */
    private static String slot(Player p, int slot) {
        ItemMeta meta = top(p).getItem(slot).getItemMeta();
        StringBuilder text = new StringBuilder(Things.plain(meta.displayName()));
        if (meta.hasLore()) {
            meta.lore().forEach(l -> text.append(" | ").append(Things.plain(l)));
        }
        return text.toString();
    }

    /**
     * Fires the event and reports whether a listener cancelled it; the cast requires every event
     * passed here to be Cancellable.
     */
    private static boolean cancelled(StandIn s, Event event) {
        s.server.getPluginManager().callEvent(event);
        return ((Cancellable) event).isCancelled();
    }

    /**
     * Clicks a raw slot of the player's open view, so slots past the chest reach the player's own
     * inventory part.
     */
    private static boolean click(StandIn s, Player p, int slot) {
        return cancelled(s, new InventoryClickEvent(p.getOpenInventory(), slot));
    }

    @Test
    void pagesRenderNavigateRefreshAndStop() throws Exception {
        try (StandIn s = StandIn.paper()) {
            Player p = s.server.join("Admin", true);
            s.as(p, "/sb");
            Inventory main = top(p);
            // Slot 16 shows the TPS and the time of the last refresh, slot 24 the edition, and
            // slot 49 the page title with "Page n of 4".
            assertEquals("20.0 TPS | 10s ago", slot(p, 16));
            assertTrue(slot(p, 19).startsWith("Server TPS | Real-time performance: | 1m: 20.00"), slot(p, 19));
            assertEquals("Free Edition | Upgrade for advanced features", slot(p, 24));
            assertEquals("Main Dashboard | Page 1 of 4", slot(p, 49));
            // Drags and clicks are cancelled, including slot 60, which lies past the chest's last
            // used slot 53.
            assertTrue(cancelled(s, new InventoryDragEvent(p.getOpenInventory())));
            assertTrue(click(s, p, 60));

            // The TPS changes, but the lore still shows 20.00 after 19 ticks and 12.00 after the
            // 20th, in step with a refresh every 20 ticks.
            s.server.setTps(12, 19, 19);
            s.server.tick(19);
            assertTrue(slot(p, 19).contains("1m: 20.00"));
            s.server.tick(1);
            assertTrue(slot(p, 19).contains("1m: 12.00 | 5m: 19.00"), slot(p, 19));
            // The trend reads worsening because the 1m value of 12 is below the 5m value of 19.
            assertTrue(slot(p, 19).endsWith("Trend: ↓ Worsening"), slot(p, 19));

            // Slot 45 goes back a page. It keeps the same inventory object, and from page 1 it
            // wraps to page 4, the alerts.
            assertTrue(click(s, p, 45));
            assertEquals(main, top(p));
            s.server.tick(1);
            assertEquals("Recent Alerts | Page 4 of 4", slot(p, 49));
            assertEquals("No recent alerts! | Your server is running smoothly.", slot(p, 22));
            // The console turns emergency mode on. After the next 20-tick refresh, the alerts page
            // lists it in slot 10 with a one-digit age in seconds.
            s.console("/sb emergency on");
            s.server.tick(20);
            assertTrue(slot(p, 10).matches("Emergency \\| \\ds ago \\| Emergency mode activated by admin"), slot(p, 10));

            // Slot 53 goes forward one page: from 4 it wraps to 1 and then to 2, the module
            // toggles, where slot 10 shows the entity limiter and its config key.
            click(s, p, 53);
            s.server.tick(1);
            click(s, p, 53);
            s.server.tick(1);
            assertEquals("Entity Limiter | Status: ENABLED |  | Config: entities.limiter.enabled |  | Click to Toggle", slot(p, 10));
            assertEquals("Projectile Throttle", slot(p, 33).split(" \\| ")[0]);
            click(s, p, 53);
            s.server.tick(1);
            // Page 3 lists one world per slot: the overworld in slot 10 and the end in slot 12,
            // with counts taken from the test server.
            assertTrue(slot(p, 10).startsWith("world | Environment: NORMAL | Entities: 1 | Loaded Chunks: 49 | Players: 1"), slot(p, 10));
            assertTrue(slot(p, 12).startsWith("world_the_end | Environment: THE_END"), slot(p, 12));

            // Scheduling an empty task shows the next task id. That id plus one is taken as the id
            // of the refresh task the next /sb schedules. Closing the inventory must remove it
            // from the queue.
            int refresh = s.server.getScheduler().runTask(s.plugin, () -> { }).getTaskId() + 1;
            s.as(p, "/sb");
            assertTrue(s.server.getScheduler().isQueued(refresh));
            p.closeInventory();
            assertFalse(s.server.getScheduler().isQueued(refresh));
        }
    }

    @Test
    void mainPageButtons() throws Exception {
        try (StandIn s = StandIn.paper()) {
            Player p = s.server.join("Admin", true);
            World world = s.server.getWorld("world");
            s.as(p, "/sb");
            // Slot 21 opens the world statistics page and slot 23 the module toggles; /sb reopens
            // the main page between them.
            click(s, p, 21);
            s.server.tick(1);
            assertEquals("World Statistics | Page 3 of 4", slot(p, 49));
            s.as(p, "/sb");
            click(s, p, 23);
            s.server.tick(1);
            assertEquals("Module Toggles | Page 2 of 4", slot(p, 49));

            s.as(p, "/sb");
            assertEquals("Normal Mode", slot(p, 25).split(" \\| ")[0]);
            // Slot 25 switches emergency mode. The button is relabelled at once, with no tick, and
            // the manager's flag is set.
            click(s, p, 25);
            assertEquals("⚠ EMERGENCY MODE | All modules at maximum aggressiveness |  | Click to disable", slot(p, 25));
            assertTrue(s.core().getDashboardGUIManager().isEmergencyMode());

            // A zombie at (300, 64, 300) loses its AI after the optimisation button in slot 37, so
            // the run reaches entities anywhere in the enabled worlds.
            LivingEntity far = (LivingEntity) s.server.spawn("world", EntityType.ZOMBIE, 300, 64, 300);
            assertEquals(List.of("Mob optimisation run on all enabled worlds."), clickFor(s, p, 37));
            assertFalse(far.hasAI());

            // The second dirt merges on spawn (ItemLimiterListener, registered through ListenerRegistry).
            world.dropItem(new Location(world, 5, 64, 5), new ItemStack(Material.DIRT));
            world.dropItem(new Location(world, 6, 64, 5), new ItemStack(Material.DIRT));
            // The merged dirt and the separate stone stack make 2 item entities, which is the
            // count the purge reports before leaving none.
            world.dropItem(new Location(world, 100, 64, 100), new ItemStack(Material.STONE, 64));
            assertEquals(List.of("Purged 2 ground items."), clickFor(s, p, 39));
            assertTrue(world.getEntities().stream().noneMatch(e -> e instanceof Item));

            // Rewriting the first "radius: 48" in config.yml to 20 and clicking reload in slot 41
            // shows that the entity limiter's check radius is read back from disk.
            Path config = new File(s.root, "plugins/ServerBooster/config.yml").toPath();
            Files.writeString(config, Files.readString(config).replaceFirst("radius: 48", "radius: 20"));
            assertEquals(List.of("ServerBooster configuration reloaded."), clickFor(s, p, 41));
            assertEquals(20, s.core().getEntityLimiterManager().getCheckRadius());

            assertEquals(List.of("Garbage collection triggered."), clickFor(s, p, 43));
        }
    }

    /**
     * Returns only the messages this click produced. It relies on messages(p) being a list that
     * grows as messages arrive: its size before the click marks where the new ones begin. It
     * returns a copy, so later messages leave the result unchanged.
     */
    private static List<String> clickFor(StandIn s, Player p, int slot) {
        List<String> got = s.server.messages(p);
        int from = got.size();
        assertTrue(click(s, p, slot));
        return List.copyOf(got.subList(from, got.size()));
    }

    @Test
    void moduleClickFlipsItsKeyOnPaper() throws Exception {
        try (StandIn s = StandIn.paper()) {
            Player p = s.server.join("Admin", true);
            // On Paper the module's in-memory state is checked as well as the page and the file.
            toggleCropOptimizer(s, p);
            assertFalse(s.core().cropOptimizer.isEnabled());
        }
    }

    @Test
    void moduleClickFlipsItsKeyOnSpigot() throws Exception {
        try (StandIn s = StandIn.spigot()) {
            toggleCropOptimizer(s, s.server.join("Admin", true));
        }
    }

    /** Opens the MODULES page with /sb and slot 23, then clicks Crop Optimizer (slot 22). */
    @SuppressWarnings("unchecked")
    private static void toggleCropOptimizer(StandIn s, Player p) throws Exception {
        s.as(p, "/sb");
        click(s, p, 23);
        s.server.tick(1);
        // Slot 22 of the modules page belongs to Crop Optimizer, shown ENABLED before the click
        // and DISABLED after it.
        assertTrue(slot(p, 22).startsWith("Crop Optimizer | Status: ENABLED"), slot(p, 22));
        assertEquals(List.of("Toggled Crop Optimizer → DISABLED"), clickFor(s, p, 22));
        assertTrue(slot(p, 22).startsWith("Crop Optimizer | Status: DISABLED"), slot(p, 22));
        // The toggle must reach disk: crop-optimizer.enabled is read back from config.yml with
        // SnakeYAML and must be false.
        try (FileReader in = new FileReader(new File(s.root, "plugins/ServerBooster/config.yml"))) {
            Map<String, Object> crop = (Map<String, Object>) new Yaml().<Map<String, Object>>load(in).get("crop-optimizer");
            assertEquals(false, crop.get("enabled"));
        }
    }
}
