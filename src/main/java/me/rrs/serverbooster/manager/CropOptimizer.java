/*
 * Slows crop growth, vegetation spread and snow or ice forming in places where no player is within
 * a configured radius. Each event handler filters its event and passes the block to
 * handleGrowthEvent. That method lets whitelisted types and blocks near a player through
 * untouched. Otherwise it cancels the event outright when lag cancelling is on and TPS is below
 * the low-tps threshold, or else lets it proceed only with probability inactiveGrowthChance.
 * Player proximity is cached per chunk in a map that is cleared whenever the game time changes and
 * also by a repeating task.
 */
package me.rrs.serverbooster.manager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;
import me.rrs.serverbooster.module.AbstractBoosterModule;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockSpreadEvent;

public class CropOptimizer extends AbstractBoosterModule {

    /**
     * Radius in blocks; also used squared so distances are compared without a square root.
     */
    private int noPlayerRadius;
    private int noPlayerRadiusSquared;
    private double inactiveGrowthChance;
    private boolean cancelOnLag;
    private Set<Material> whitelist;

    /**
     * Keyed by getChunkKey; the answer found for the first block checked in a chunk is reused for
     * every other block of that chunk until the map is cleared.
     */
    private final Map<String, Boolean> chunkPlayerCache = new HashMap<>();
    private long lastCacheTick = -1;

    public CropOptimizer(BoosterCore core) {
        super(core, "crop-optimizer", "Crop Optimizer");
        loadSettings();
    }

    @Override
    protected void loadSettings() {
        YamlDocument config = core.configMain;
        this.enabled = config.getBoolean("crop-optimizer.enabled", true);
        this.noPlayerRadius = config.getInt("crop-optimizer.no-player-radius", 48);
        // With the default 48 this is 2304, the bound that isPlayerNearby compares against.
        this.noPlayerRadiusSquared = noPlayerRadius * noPlayerRadius;
        // Probability that an event outside player range still goes ahead; the default 0.33 lets
        // roughly one in three through.
        this.inactiveGrowthChance = config.getDouble("crop-optimizer.inactive-growth-chance", 0.33);
        this.cancelOnLag = config.getBoolean("crop-optimizer.cancel-on-lag", true);

        this.whitelist = new HashSet<>();
        List<String> whitelistNames = config.getStringList("crop-optimizer.whitelist");
        if (whitelistNames != null) {
            for (String name : whitelistNames) {
                try {
                    // Names are upper-cased so "wheat" matches WHEAT; a name with no matching
                    // Material throws and is skipped.
                    whitelist.add(Material.valueOf(name.toUpperCase()));
                } catch (Exception ignored) {}
            }
        }
    }

    @Override
    protected void onEnable() {
        // Clears the cache every 5 ticks, on top of the per-tick reset in resetCacheIfNewTick.
        scheduleRepeating(() -> chunkPlayerCache.clear(), 5L, 5L);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockGrow(BlockGrowEvent event) {
        if (!enabled) return;
        handleGrowthEvent(event.getBlock(), event);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockSpread(BlockSpreadEvent event) {
        if (!enabled) return;
        Material type = event.getSource().getType();
        if (isVegetationSpread(type)) {
            handleGrowthEvent(event.getBlock(), event);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockForm(BlockFormEvent event) {
        if (!enabled) return;
        Material type = event.getNewState().getType();
        // Only snow and ice forming is throttled; every other BlockFormEvent passes untouched.
        if (type == Material.SNOW || type == Material.ICE) {
            handleGrowthEvent(event.getBlock(), event);
        }
    }

    private void handleGrowthEvent(Block block, Cancellable event) {
        // Checks the type of the block at the event's position, so a whitelisted type is never
        // cancelled here.
        if (whitelist.contains(block.getType())) return;
        if (isPlayerNearby(block)) return;

        // Takes the first element of the TPS array, which the dashboard labels as the 1-minute
        // value.
        double tps = core.getPlatform().getTps()[0];
        // The threshold is read from the config on every event rather than cached in loadSettings.
        double tpsThreshold = core.configMain.getDouble("thresholds.low-tps", 18.5);

        if (cancelOnLag && tps < tpsThreshold) {
            event.setCancelled(true);
            return;
        }

        // nextDouble is in [0, 1), and the event is cancelled when the draw exceeds the chance;
        // with 0.33 a draw of 0.5 cancels and 0.2 allows, and a chance of 1.0 never cancels.
        if (ThreadLocalRandom.current().nextDouble() > inactiveGrowthChance) {
            event.setCancelled(true);
        }
    }

    private boolean isPlayerNearby(Block block) {
        String chunkKey = getChunkKey(block.getChunk());
        // Reset before the lookup, so an entry computed in an earlier tick is never returned.
        resetCacheIfNewTick();

        Boolean cached = chunkPlayerCache.get(chunkKey);
        if (cached != null) return cached;

        boolean nearby = false;
        // Only players in the block's own world are checked; a world with no players gives false.
        for (Player player : block.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(block.getLocation()) <= noPlayerRadiusSquared) {
                nearby = true;
                break;
            }
        }

        chunkPlayerCache.put(chunkKey, nearby);
        return nearby;
    }

    private void resetCacheIfNewTick() {
        // Uses the first loaded world's game time as the tick clock for every world.
        long currentTick = Bukkit.getServer().getWorlds().get(0).getGameTime();
        if (currentTick != lastCacheTick) {
            chunkPlayerCache.clear();
            lastCacheTick = currentTick;
        }
    }

    private boolean isVegetationSpread(Material type) {
        // Source block types whose spread counts as growth; spread from any other source, such as
        // fire, is left alone.
        return type == Material.GRASS_BLOCK ||
               type == Material.MYCELIUM ||
               type == Material.BAMBOO ||
               type == Material.KELP ||
               type == Material.KELP_PLANT ||
               type == Material.VINE ||
               type == Material.SUGAR_CANE ||
               type == Material.CACTUS;
    }

    private static String getChunkKey(Chunk chunk) {
        // The world's name, then X and Z, so (1, -1) in the nether is "world_nether:1,-1".
        return chunk.getWorld().getName() + ":" + chunk.getX() + "," + chunk.getZ();
    }
}
