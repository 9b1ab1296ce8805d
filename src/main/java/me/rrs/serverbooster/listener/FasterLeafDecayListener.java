/*
 * Speeds up leaf decay after logs, leaves or fences are broken and after leaves decay. Each
 * removal schedules a delayed check on the six adjacent non-persistent leaf blocks. That check
 * breaks a leaf whose distance is 7 or more, provided a new LeavesDecayEvent is not cancelled, and
 * then schedules the leaf's own neighbours, so decay spreads through the canopy. scheduledBlocks
 * stops a block from being queued twice while its check is pending.
 */
package me.rrs.serverbooster.listener;

import java.util.HashSet;
import java.util.Set;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.Bukkit;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.LeavesDecayEvent;

public class FasterLeafDecayListener implements Listener {

    private final BoosterCore plugin;
    
    // Settings
    private boolean enabled;
    private boolean playerOnly;
    /**
     * Delays are in server ticks before the neighbour check runs.
     */
    private int breakDelay;
    private int decayDelay;

    /**
     * Leaves with a pending task. decay removes the entry before any other check, so each task
     * clears its own entry even when the block has since changed.
     */
    private final Set<Block> scheduledBlocks = new HashSet<>();
    private static final BlockFace[] NEIGHBORS = {
            BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN
    };

    public FasterLeafDecayListener(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("faster-leaf-decay.enabled", true);
        this.playerOnly = plugin.configMain.getBoolean("faster-leaf-decay.player-only", true);
        this.breakDelay = plugin.configMain.getInt("faster-leaf-decay.break-delay", 8);
        this.decayDelay = plugin.configMain.getInt("faster-leaf-decay.decay-delay", 4);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!enabled) return;
        if (playerOnly && event.getPlayer() == null) return;

        Block block = event.getBlock();
        if (Tag.LOGS.isTagged(block.getType()) || Tag.LEAVES.isTagged(block.getType()) || Tag.FENCES.isTagged(block.getType())) {
             onBlockRemove(block, this.breakDelay);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLeavesDecay(LeavesDecayEvent event) {
        if (!enabled) return;
        onBlockRemove(event.getBlock(), this.decayDelay);
    }

    private void onBlockRemove(Block block, long delay) {
        for (BlockFace face : NEIGHBORS) {
            Block neighbor = block.getRelative(face);
            if (!Tag.LEAVES.isTagged(neighbor.getType())) {
                continue;
            }
            if (scheduledBlocks.contains(neighbor)) {
                continue;
            }
            // Persistent leaves never decay and are skipped.
            if (!(neighbor.getBlockData() instanceof Leaves) || ((Leaves) neighbor.getBlockData()).isPersistent()) {
                continue;
            }

            scheduledBlocks.add(neighbor);
            // The task holds the block, not a snapshot, so decay re-reads its type and data when
            // it runs.
            Bukkit.getScheduler().runTaskLater(plugin.getPlugin(), () -> decay(neighbor), delay);
        }
    }

    private void decay(Block block) {
        if (!scheduledBlocks.remove(block)) {
            return;
        }
        if (!Tag.LEAVES.isTagged(block.getType())) {
            return;
        }
        if (!(block.getBlockData() instanceof Leaves)) {
            return;
        }

        Leaves leaves = (Leaves) block.getBlockData();
        // Below 7 the leaf still has a log within range, so it stays.
        if (leaves.getDistance() < 7) {
            return;
        }

        LeavesDecayEvent e = new LeavesDecayEvent(block);
        // The event goes to this listener too. onLeavesDecay schedules the neighbours while the
        // block is still leaves, and the later onBlockRemove call skips them because they are
        // already in scheduledBlocks.
        Bukkit.getPluginManager().callEvent(e);
        if (!e.isCancelled()) {
            block.breakNaturally();
            onBlockRemove(block, this.decayDelay);
        }
    }
}
