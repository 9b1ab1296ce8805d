/*
 * Gives hoppers longer or shorter transfer cooldowns through reflection. When a hopper moves items
 * into a destination with no empty slot, it gets a long cooldown on the next tick and its location
 * goes into a shared set. When its move is cancelled, it gets the normal or the deep sleep
 * cooldown, also on the next tick. Pickup, move, click and block break events look up the event
 * location and its six face neighbours in that set, and cut any recorded hopper back to a one-tick
 * cooldown on the main thread. The constructor calls loadSettings, and start must run to register
 * the listener and a task that empties the set every minute.
 */
package me.rrs.serverbooster.manager;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class HopperOptimizer implements Listener {
    private final BoosterCore plugin;
    /**
     * Read by start and by every handler, so turning it off through a later loadSettings makes the
     * already registered handlers return early.
     */
    private boolean enabled;
    private boolean lowTpsOnly;
    /**
     * Cooldown in ticks for a hopper whose move was cancelled; deepSleepCooldown replaces it when
     * the hopper is empty and no item entity lies above it.
     */
    private int sleepCooldown;
    private int deepSleepCooldown;
    private boolean checkPickupEntities;

    // Transfer cooldown accessors, looked up once; left null if the API lacks them
    private static Method getCooldownMethod = null;
    private static Method setCooldownMethod = null;

    static {
        // getMethod throws when Hopper lacks the method. The catch leaves the unresolved field
        // null, and setHopperCooldown then does nothing, since it needs both fields.
        try {
            getCooldownMethod = Hopper.class.getMethod("getTransferCooldown");
            setCooldownMethod = Hopper.class.getMethod("setTransferCooldown", int.class);
        } catch (Exception ignored) {
        }
    }

    // Hoppers put to sleep for a long cooldown, so events nearby can wake them up early
    private final Set<Location> sleepingHoppers = ConcurrentHashMap.newKeySet();

    public HopperOptimizer(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }
    
    public void loadSettings() {
        YamlDocument config = plugin.configMain;
        enabled = config.getBoolean("hoppers.enabled", true);
        lowTpsOnly = config.getBoolean("hoppers.low-tps-only", true);
        sleepCooldown = config.getInt("hoppers.sleep-cooldown-ticks", 20);
        deepSleepCooldown = config.getInt("hoppers.deep-sleep-cooldown-ticks", 40);
        checkPickupEntities = config.getBoolean("hoppers.check-pickup-entities", true);
    }
    
    public void start() {
        if (!enabled) return;
        Bukkit.getPluginManager().registerEvents(this, plugin.getPlugin());
        // 1200 ticks is one minute at 20 TPS. A hopper dropped from the set keeps its cooldown
        // until it runs out, and is re-added only by another move into a full destination.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin.getPlugin(), () -> {
            sleepingHoppers.clear(); // Simple cleanup to prevent leak, relies on events to re-add.
        }, 1200L, 1200L);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHopperPickup(InventoryPickupItemEvent event) {
        if (!enabled) return;
        // Index 0 of the platform TPS array is the value checked everywhere. For example, at 19.5
        // TPS with lowTpsOnly set, no hoppers are woken.
        if (lowTpsOnly && plugin.getPlatform().getTps()[0] > 19.0) return;
        
        // Item dropped into hopper -> Wake it up
        Location loc = event.getInventory().getLocation();
        wakeUpHoppersAround(loc);
    }
    
    /**
     * This handler lacks ignoreCancelled, so it also receives cancelled moves, which the cancelled
     * branch below depends on.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onHopperMove(InventoryMoveItemEvent event) {
        if (!enabled) return;
        if (lowTpsOnly && plugin.getPlatform().getTps()[0] > 19.0) return;
        
        Inventory source = event.getSource();
        Inventory dest = event.getDestination();
        
        // Both ends are woken before deciding whether the source hopper itself goes to sleep.
        wakeUpHoppersAround(source.getLocation());
        wakeUpHoppersAround(dest.getLocation());
        
        if (source.getType() == InventoryType.HOPPER) {
             if (source.getHolder() instanceof Hopper hopper) {
                 // firstEmpty returns -1 only when no slot is empty, so slots holding partial
                 // stacks do not count as room.
                 if (dest.firstEmpty() == -1) {
                     // Destination is full -> suspend the hopper for a long time
                     setHopperCooldownNextTick(hopper, 200);
                     sleepingHoppers.add(hopper.getLocation());
                     return;
                 }
                 
                 // This branch is reached only when the destination still has an empty slot.
                 if (event.isCancelled()) {
                     int cd = sleepCooldown;
                     // With the defaults of 20 and 40, an empty hopper with no item entity above
                     // it gets 40 ticks, and any other cancelled hopper gets 20.
                     if (checkPickupEntities && source.isEmpty()) {
                         // Deep sleep check if nothing above
                         boolean itemsAbove = hopper.getWorld().getNearbyEntities(hopper.getLocation().add(0.5, 1.5, 0.5), 0.5, 0.5, 0.5, e -> e instanceof Item).size() > 0;
                         if (!itemsAbove) {
                             cd = deepSleepCooldown;
                         }
                     }
                     setHopperCooldownNextTick(hopper, cd);
                 }
             }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!enabled) return;
        // getClickedInventory is null for clicks outside the window, and getLocation is null for
        // inventories not tied to a block.
        if (event.getClickedInventory() == null) return;
        Location loc = event.getClickedInventory().getLocation();
        if (loc == null) return;
        
        wakeUpHoppersAround(loc);
    }
    
    // Block Break might reveal a hopper or remove a container above one
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!enabled) return;
        wakeUpHoppersAround(event.getBlock().getLocation());
    }
    
    /**
     * Builds the seven candidate locations on the calling thread, then does the set lookup and
     * block state read in a task on the main thread. Matching uses Location equality, so a hopper
     * is found only when a candidate equals its stored location exactly.
     */
    private void wakeUpHoppersAround(Location loc) {
        if (loc == null) return;
        
        // Returning here, before the seven clones are made, is what keeps this cheap for the many
        // events that arrive while nothing sleeps.
        if (sleepingHoppers.isEmpty()) return; // Fast exit
        
        // Check neighbors and self (cheap set lookup)
        Location[] toCheck = new Location[] {
            loc,
            loc.clone().add(0, 1, 0),
            loc.clone().add(0, -1, 0),
            loc.clone().add(1, 0, 0),
            loc.clone().add(-1, 0, 0),
            loc.clone().add(0, 0, 1),
            loc.clone().add(0, 0, -1)
        };
        
        Bukkit.getScheduler().runTask(plugin.getPlugin(), () -> {
            for (Location check : toCheck) {
                // remove both tests membership and clears it, so each recorded hopper is woken at
                // most once per recording.
                if (sleepingHoppers.remove(check)) {
                     // Found a sleeping hopper! Wake it up
                     BlockState state = check.getBlock().getState();
                     // The block may have been replaced since it was recorded; a non-hopper is
                     // skipped but still leaves the set.
                     if (state instanceof Hopper hopper) {
                         setHopperCooldown(hopper, 1); // Wake up next tick
                     }
                }
            }
        });
    }

    /**
     * Sets the cooldown on the next tick, on a fresh snapshot of the block: the snapshot an event
     * hands over must not be written back while its transfer is still under way, as that would
     * undo the transfer's changes to the items.
     */
    private void setHopperCooldownNextTick(Hopper hopper, int cooldown) {
        Bukkit.getScheduler().runTask(plugin.getPlugin(), () -> {
            if (hopper.getBlock().getState() instanceof Hopper live) {
                setHopperCooldown(live, cooldown);
            }
        });
    }

    /**
     * Reads the current cooldown and writes the new one only when it is larger, except that 1 is
     * always written. For example, with a current cooldown of 150, a request of 20 leaves 150, a
     * request of 200 sets 200, and a request of 1 sets 1. Any reflection failure is swallowed.
     */
    private void setHopperCooldown(Hopper hopper, int cooldown) {
        if (setCooldownMethod == null || getCooldownMethod == null) {
             return;
        }
        
        try {
            int current = (int) getCooldownMethod.invoke(hopper);
            // The hopper is a snapshot of the block state, so a new cooldown reaches the block
            // only through update().
            if (cooldown == 1) {
                // Force wake
                setCooldownMethod.invoke(hopper, 1);
                hopper.update();
            } else if (current < cooldown) {
                setCooldownMethod.invoke(hopper, cooldown);
                hopper.update();
            }
        } catch (Exception ignored) {
        }
    }
}
