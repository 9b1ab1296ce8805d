/*
 * Counts block physics events per chunk in the monitored worlds. While TPS is at or below the
 * low-TPS threshold, it warns about chunks whose tracked maximum exceeds the warning threshold.
 * onBlockPhysics creates or reuses a ChunkActivityTracker per world and chunk, and
 * may cancel physics in such chunks when cancel-on-lag is set. An async task sorts the trackers by
 * maximum, messages ops and the log, then resets each reported maximum. getLagReport builds the
 * same sorted view as a chat component on demand.
 */
package me.rrs.serverbooster.manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;
import me.rrs.serverbooster.model.ChunkActivityTracker;
import me.rrs.serverbooster.util.ChatUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class LagMonitor implements Listener {

    /**
     * Plain set, cleared and refilled by loadSettings and read by the physics handler.
     */
    private final HashSet<String> monitoredWorlds;
    private final BoosterCore plugin;
    /**
     * Caps the number of chunk lines in getLagReport.
     */
    private static final int MAX_DISPLAY_ENTRIES = 30; // Limit report size
    // Configurable settings
    private double tpsThreshold;
    /**
     * Compared strictly, so a maximum of 300 is not reported but 301 is.
     */
    private int warningThreshold;
    private boolean notifyOps;
    private boolean cancelPhysicsOnLag;
    // Written on the main thread, read by the async check task
    private final Map<String, ChunkActivityTracker> activityTrackerMap = new ConcurrentHashMap<>();

    public LagMonitor(BoosterCore plugin) {
        this.plugin = plugin;
        this.monitoredWorlds = new HashSet<>();
        loadSettings();
    }
    
    public void loadSettings() {
        YamlDocument config = plugin.configMain;
        this.tpsThreshold = config.getDouble("thresholds.low-tps", 18.5);
        this.warningThreshold = config.getInt("performance.block-physics.warning-threshold", 300);
        this.notifyOps = config.getBoolean("performance.block-physics.notify-ops", true);
        this.cancelPhysicsOnLag = config.getBoolean("performance.block-physics.cancel-on-lag", false);
        
        // Also reload worlds
        monitoredWorlds.clear();
        // World names come from the packet throttler's key, so both features share one list. A
        // null or empty list falls back to the three default world names.
        List<String> worlds = config.getStringList("chunks.packet-throttler.worlds");
        if (worlds != null && !worlds.isEmpty()) {
            monitoredWorlds.addAll(worlds);
        } else {
            monitoredWorlds.add("world");
            monitoredWorlds.add("world_nether");
            monitoredWorlds.add("world_the_end");
        }
    }

    public double getTps() {
        return plugin.getPlatform().getTps()[0];
    }

    public void start() {
        Bukkit.getPluginManager().registerEvents(this, plugin.getPlugin());
        // The first run comes 20 ticks after start.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin.getPlugin(), () -> {
            // Only run the check if the server is actually struggling
            double currentTps = plugin.getPlatform().getTps()[0];
            // For example, 19.2 TPS against the default 18.5 means nothing is checked this run.
            if (currentTps > tpsThreshold) return;

            // Iterates a sorted copy, highest maximum first, while the physics handler keeps
            // writing to the concurrent map.
            LinkedHashMap<String, ChunkActivityTracker> sortedMap = getSortedActivityMap(activityTrackerMap);
            
            for (Map.Entry<String, ChunkActivityTracker> entry : sortedMap.entrySet()) {
                ChunkActivityTracker tracker = entry.getValue();

                if (tracker.getMaxActivity() <= warningThreshold) {
                    continue;
                }

                // Read for each warned chunk, with a built-in default when the messages file lacks
                // the key.
                String msgConfig = plugin.configMessages.getString("chunk-too-many-updates", "<yellow>[ServerBooster] <red>Warning: Chunk at <white>{coords}</white> has <white>{count}</white> updates per minute!</red></yellow>");
                
                // Turn the {coords} and {count} placeholders into MiniMessage tags
                Component templateComp = MiniMessage.miniMessage().deserialize(
                    msgConfig.replace("{coords}", "<coords>").replace("{count}", "<count>"),
                    Placeholder.component("coords", Component.text(tracker.getLocationString())),
                    Placeholder.component("count", Component.text(tracker.getMaxActivity()))
                );

                // Only ops get the chat message; the console warning below is always written.
                if (notifyOps) {
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (player.isOp()) {
                            plugin.getPlatform().sendMessage(player, templateComp);
                        }
                    }
                }

                plugin.getPlatform().getLogger().warning(ChatUtils.toLegacy(templateComp));
                // Called only for trackers that were just warned about; trackers under the
                // threshold keep their maximum.
                tracker.resetMaxActivity();
            }
        }, 20L, 300L); // Check every 15 seconds
    }

    @EventHandler
    private void onBlockPhysics(BlockPhysicsEvent event) { // Listen to ALL physics
        // The world filter comes first, so unmonitored worlds never create trackers.
        String worldName = event.getBlock().getWorld().getName();
        if (!monitoredWorlds.contains(worldName)) return;

        Chunk chunk = event.getBlock().getChunk();
        String key = getChunkKey(chunk);
        // computeIfAbsent creates one tracker per world and chunk, built from the first Chunk seen
        // for it.
        ChunkActivityTracker tracker = activityTrackerMap.computeIfAbsent(key, k -> new ChunkActivityTracker(chunk));
        tracker.recordActivity();
        
        double currentTps = plugin.getPlatform().getTps()[0];
        // All three conditions must hold. For example, at 18.0 TPS with the threshold at 18.5, the
        // option on, and a maximum of 350 against 300, the event is cancelled.
        if (currentTps <= tpsThreshold && cancelPhysicsOnLag) {
              if (tracker.getMaxActivity() > warningThreshold) {
                   event.setCancelled(true);
              }
        }
    }

    /**
     * A chunk's tracker goes when the chunk unloads, so the map holds loaded chunks only.
     */
    @EventHandler
    private void onChunkUnload(ChunkUnloadEvent event) {
        activityTrackerMap.remove(getChunkKey(event.getChunk()));
    }

    /**
     * Lists up to MAX_DISPLAY_ENTRIES trackers, highest maximum first, including those below the
     * warning threshold. Each line, the last one included, is followed by a newline.
     */
    public Component getLagReport() {
        int count = 0;
        LinkedHashMap<String, ChunkActivityTracker> sortedMap = getSortedActivityMap(activityTrackerMap);

        double currentTps = plugin.getPlatform().getTps()[0];
        List<Component> lines = new ArrayList<>();
        lines.add(MiniMessage.miniMessage().deserialize("<gold>--- Block Physics Lag Report ---</gold>"));
        lines.add(MiniMessage.miniMessage().deserialize("<yellow>Current TPS: <white>" + String.format("%.2f", currentTps) + "</white></yellow>"));

        if (!sortedMap.isEmpty()) {
            for (Map.Entry<String, ChunkActivityTracker> entry : sortedMap.entrySet()) {
                ChunkActivityTracker tracker = entry.getValue();
                lines.add(MiniMessage.miniMessage().deserialize(
                    "<red>" + tracker.getWorldName() + ": <gray>" + tracker.getLocationString() + ": <white>" + tracker.getMaxActivity() + " updates/min</white></gray></red>"
                ));
                // After the 30th entry, when more follow, a summary line is added and the loop
                // stops. For example, 45 trackers gives 15 skipped.
                if (++count >= MAX_DISPLAY_ENTRIES && sortedMap.size() > MAX_DISPLAY_ENTRIES) {
                    lines.add(MiniMessage.miniMessage().deserialize("<gray>... skipped " + (sortedMap.size() - MAX_DISPLAY_ENTRIES) + " more entries.</gray>"));
                    break;
                }
            }
        } else {
            // Shown only when no chunk has been tracked at all.
            lines.add(MiniMessage.miniMessage().deserialize("<green>No excessive block physics activity detected in the last minute.</green>"));
        }
        lines.add(MiniMessage.miniMessage().deserialize("<gold>--------------------------------</gold>"));
        
        // Join the lines with newlines
        Component finalComp = Component.empty();
        for (Component line : lines) {
            finalComp = finalComp.append(line).append(Component.newline());
        }

        return finalComp;
    }

    // helpers
    private LinkedHashMap<String, ChunkActivityTracker> getSortedActivityMap(Map<String, ChunkActivityTracker> map) {
        // Comparing e2 before e1 sorts in descending order. The merge function is never used
        // because map keys are unique, and the LinkedHashMap keeps the sorted order.
        return map.entrySet().stream()
                .sorted((e1, e2) -> Integer.compare(e2.getValue().getMaxActivity(), e1.getValue().getMaxActivity()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
    }

    private static String getChunkKey(Chunk chunk) {
        // The world's name, then X and Z; for example "world:1,-1".
        return chunk.getWorld().getName() + ":" + chunk.getX() + "," + chunk.getZ();
    }
}
