/*
 * Eases villager load through two event handlers that start registers only when enabled at that
 * moment. Trade restocking is cancelled while the first value from the platform's getTps is below
 * 17.0. Each villager may pick up an item only once per configured interval. Both handlers recheck
 * enabled, so a reload that turns it off stops their effect while the listener stays registered.
 */
package me.rrs.serverbooster.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;

import org.bukkit.Bukkit;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.VillagerReplenishTradeEvent;

public class VillagerOptimizer implements Listener {

    protected final BoosterCore plugin;
    protected boolean enabled;
    protected boolean optimizeTradesOnLag;
    protected boolean throttleItemPickup;
    protected int pickupIntervalTicks;

    /**
     * Villager to the end of its pickup cooldown; ended cooldowns are dropped at the next villager
     * pickup.
     */
    private final Map<UUID, Long> pickupCooldowns = new HashMap<>();

    public VillagerOptimizer(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        YamlDocument config = plugin.configMain;
        this.enabled = config.getBoolean("villagers.enabled", true);
        this.optimizeTradesOnLag = config.getBoolean("villagers.optimize-trades-on-lag", true);
        this.throttleItemPickup = config.getBoolean("villagers.throttle-item-pickup", true);
        this.pickupIntervalTicks = config.getInt("villagers.item-pickup-interval", 100);
    }

    public void start() {
        if (!enabled) return;

        Bukkit.getPluginManager().registerEvents(this, plugin.getPlugin());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTradeReplenish(VillagerReplenishTradeEvent event) {
        // HIGHEST priority with ignoreCancelled makes this run after lower-priority handlers and
        // skip events they already cancelled.
        if (enabled && optimizeTradesOnLag && plugin.getPlatform().getTps()[0] < 17.0) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onVillagerPickup(EntityPickupItemEvent event) {
        if (!enabled) return;

        if (!throttleItemPickup) return;

        if (event.getEntity() instanceof Villager) {
            UUID uuid = event.getEntity().getUniqueId();
            long now = System.currentTimeMillis();
            // Every ended cooldown across all villagers is purged on each villager pickup, so the
            // map holds only villagers still within their interval.
            pickupCooldowns.values().removeIf(until -> now >= until);

            if (pickupCooldowns.containsKey(uuid) && now < pickupCooldowns.get(uuid)) {
                event.setCancelled(true);
            } else {
                // Only an allowed pickup starts a cooldown, so cancelled attempts do not extend
                // it; the default 100 ticks gives 5,000 ms.
                pickupCooldowns.put(uuid, now + (pickupIntervalTicks * 50L));
            }
        }
    }
}
