/*
 * Tests two features built on ProtocolLib: the chunk packet throttler and the entity metadata
 * throttle. At low TPS the chunk throttler sends nearby chunks at once and queues farther ones per
 * player. The metadata throttle drops a repeated metadata packet for the same entity at low TPS.
 * Tests join players, change TPS and count the packets each player received. The last test checks
 * that without ProtocolLib neither object is created while the core still enables.
 */
package me.rrs.serverbooster.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import com.comphenix.protocol.PacketType;
import me.rrs.serverbooster.StandIn;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The chunk packet throttler and the entity-metadata throttle, both on ProtocolLib. */
class PacketThrottleTest {

    @Test
    void farChunksAreHeldOnlyUnderLowTpsAndReleasedAFewPerInterval() throws Exception {
        try (StandIn s = StandIn.paper("chunks.packet-throttler.max-queued-packets", 2)) {
            // 49 chunks within 3, all at once at 20 TPS.
            assertEquals(49, s.server.received(s.server.join("Early", false)).size());
            s.server.setTps(15, 15, 15); // under 18.5 only those under 2 chunks away (3 x 3) go at once
            Player steve = s.server.join("Steve", false);
            // Nine of 49 chunks go at once, which leaves 40 queued.
            assertEquals(9, s.server.received(steve).size());
            s.server.tick(5);
            // With max-queued-packets at 2, five ticks release 6 more chunks, for 15 in total.
            assertEquals(15, s.server.received(steve).size());
            s.server.tick(35);
            // After 40 ticks in all, the 40 queued chunks have been sent.
            assertEquals(49, s.server.received(steve).size());

            Player alex = s.server.join("Alex", false);
            assertEquals(9, s.server.received(alex).size());
            ChunkPacketThrottler throttler = s.core().chunkPacketThrottler;
            // The player's queue holds the 40 chunks still held back, 49 minus 9.
            assertEquals(40, throttler.getPacketQueueMap().get(alex).size());
            s.server.quit(alex);
            // Quitting removes the player's queue entry.
            assertFalse(throttler.getPacketQueueMap().containsKey(alex));
        }
    }

    /** What each of two players gets of a zombie's two metadata packets, the first of them joining now. */
    private static List<Long> metadataPackets(StandIn s, double tps, Player other) {
        // TPS is set before the join and spawn, so both name changes are judged at the new value.
        s.server.setTps(tps, tps, tps);
        // The name includes the TPS, so each call joins a distinct player.
        Player steve = s.server.join("Steve" + tps, false);
        Entity zombie = s.server.spawn("world", EntityType.ZOMBIE, 3, 64, 3);
        // Each name change produces one metadata packet, two in all.
        zombie.setCustomName("a");
        zombie.setCustomName("b");
        // Counts only packets whose first integer field is this zombie's id, so packets for
        // zombies from earlier calls are left out.
        return Stream.of(steve, other).map(player -> s.server.received(player).stream()
                .filter(p -> p.getType() == PacketType.Play.Server.ENTITY_METADATA && p.getIntegers().read(0) == zombie.getEntityId())
                .count()).toList();
    }

    @Test
    void secondMetadataPacketWithinTheIntervalIsDroppedOnlyUnder18Tps() throws Exception {
        try (StandIn s = StandIn.paper()) {
            Player alex = s.server.join("Alex", false);
            // At 17 TPS the second packet is dropped for both the new player and Alex, while at 20
            // both packets reach both players.
            assertEquals(List.of(1L, 1L), metadataPackets(s, 17, alex));
            assertEquals(List.of(2L, 2L), metadataPackets(s, 20, alex));
        }
    }

    @Test
    void withoutProtocolLibNeitherIsBuilt() throws Exception {
        try (StandIn s = StandIn.without(false, true)) {
            // The core still logs that it enabled, and both throttle fields stay null.
            assertTrue(s.server.output().contains("[INFO] [ServerBooster] ServerBooster core has been enabled!"));
            assertNull(s.core().chunkPacketThrottler);
            assertNull(s.core().packetOptimizer);
        }
    }
}
