/*
 * Tests three managers that react to TPS: dynamic view and simulation distance per world and per
 * idle or moving player, villager trade and pickup limits, and alerts for TPS drops. Each test
 * sets three TPS values, varies only the first, and advances ticks so the periodic checks run.
 * Results are read from world and player distances, event cancelled flags and the alert manager's
 * recent list.
 */
package me.rrs.serverbooster.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.VillagerReplenishTradeEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.rrs.serverbooster.StandIn;
import me.rrs.serverbooster.model.AlertEntry;

/** Dynamic distance, villagers and TPS-drop alerts. */
class TpsReactiveManagersTest {

    @Test
    void distancesStepDownToMinimumAndBackUpAndIdlePlayersGetIdleDistances() throws Exception {
        try (StandIn s = StandIn.paper("chunks.dynamic-distance.check-interval", 10,
                "chunks.dynamic-distance.idle-players.enabled", true, "chunks.dynamic-distance.idle-players.idle-threshold", 20)) {
            World nether = s.server.getWorld("world_nether");
            Player idle = s.server.join("idle", false);
            Player busy = s.server.join("busy", false);
            // Only the first TPS value is lowered, to 18.4.
            s.server.setTps(18.4, 20, 20);
            s.server.tick(100);
            // After 100 ticks, ten checks at interval 10, the nether is at simulation 7 and view
            // 11.
            assertEquals(List.of(7, 11), List.of(nether.getSimulationDistance(), nether.getViewDistance()));
            // The busy player moves one block before each of two checks, while the idle player
            // stays put past the 20-tick threshold.
            for (int pass = 0; pass < 2; pass++) {
                busy.teleport(busy.getLocation().add(0, 0, 1));
                s.server.tick(10);
            }
            assertEquals(List.of(3, 5), List.of(idle.getSimulationDistance(), idle.getViewDistance()), "still for 20 ticks");
            assertEquals(List.of(5, 9), List.of(busy.getSimulationDistance(), busy.getViewDistance()));
            // Forty more ticks bring the nether down to 4 and 6.
            s.server.tick(40);
            assertEquals(List.of(4, 6), List.of(nether.getSimulationDistance(), nether.getViewDistance()));
            s.server.setTps(19.8, 20, 20);
            s.server.tick(10);
            // At 19.8 the distances stay at 4 and 6.
            assertEquals(List.of(4, 6), List.of(nether.getSimulationDistance(), nether.getViewDistance()));
            s.server.setTps(19.9, 20, 20);
            s.server.tick(10);
            // At 19.9 each distance rises by one, to 5 and 7.
            assertEquals(List.of(5, 7), List.of(nether.getSimulationDistance(), nether.getViewDistance()));
        }
    }

    /**
     * Fires a pickup by the given entity and returns whether it was cancelled.
     */
    private static boolean pickup(StandIn s, LivingEntity who, Item item) {
        EntityPickupItemEvent e = new EntityPickupItemEvent(who, item, 0);
        s.server.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    @Test
    void tradesStopUnder17TpsAndAVillagersSecondPickupWithinTheIntervalIsCancelled() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            Villager v = (Villager) s.server.spawn("world", EntityType.VILLAGER, 2, 64, 2);
            Villager other = (Villager) s.server.spawn("world", EntityType.VILLAGER, 4, 64, 2);
            LivingEntity cow = (LivingEntity) s.server.spawn("world", EntityType.COW, 6, 64, 2);
            Item bread = w.dropItem(w.getSpawnLocation(), new ItemStack(Material.BREAD));
            s.server.setTps(16.9, 20, 20);
            // At 16.9 TPS replenishing is cancelled, while at exactly 17 it is allowed.
            VillagerReplenishTradeEvent lagging = new VillagerReplenishTradeEvent(v);
            s.server.getPluginManager().callEvent(lagging);
            assertTrue(lagging.isCancelled());
            s.server.setTps(17, 20, 20);
            VillagerReplenishTradeEvent fine = new VillagerReplenishTradeEvent(v);
            s.server.getPluginManager().callEvent(fine);
            assertFalse(fine.isCancelled());

            assertFalse(pickup(s, v, bread));
            // The same villager picking up again within the interval is cancelled, but another
            // villager's first pickup still passes.
            assertTrue(pickup(s, v, bread));
            assertFalse(pickup(s, other, bread));
            // Both cow pickups must pass; with ||, the second is fired only if the first was not
            // cancelled.
            assertFalse(pickup(s, cow, bread) || pickup(s, cow, bread));
        }
    }

    @Test
    void dropOfThreeBelow18RecordsWarningAndOfSixCritical() throws Exception {
        try (StandIn s = StandIn.paper()) {
            // Each value is held for 100 ticks. The drop from 20 to 17.5 is 2.5, too small to
            // alert. From 19 to 16 is 3 and ends below 18, a warning. From 21 to 18 is 3 but does
            // not end below 18. From 18 to 12 is 6, critical.
            for (double tps : new double[] {20, 17.5, 16, 19, 16, 21, 18, 12}) {
                s.server.setTps(tps, 20, 20);
                s.server.tick(100);
            }
            List<AlertEntry> alerts = s.core().getAlertManager().getRecentAlerts(10);
            // Recent alerts come newest first, so the critical drop from 18 to 12 leads.
            assertEquals(List.of(AlertEntry.Severity.CRITICAL, AlertEntry.Severity.WARNING), alerts.stream().map(AlertEntry::getSeverity).toList());
            assertEquals("TPS dropped 19.0 → 16.0 (Δ3.0)", alerts.get(1).getDescription());
        }
    }
}
