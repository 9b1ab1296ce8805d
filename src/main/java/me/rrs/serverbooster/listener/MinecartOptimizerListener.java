/*
 * Slows hopper minecarts with a per-cart cooldown keyed by UUID. A cart gets a cooldown when a
 * transfer out of it finds its inventory empty, or when a move or pickup arrives already
 * cancelled. While a cart is cooling down, its outgoing moves and its pickups are cancelled. The
 * optional low-TPS mode skips all checks when the first TPS reading is above 18. Expiry times are
 * wall-clock milliseconds and are cleared lazily when checked.
 */
package me.rrs.serverbooster.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;

/**
 * Minecart Optimizer.
 * Implements item pickup and transfer cooldowns for hopper minecarts.
 */
public class MinecartOptimizerListener implements Listener {

    private final BoosterCore plugin;
    /**
     * Cart UUID to the expiry time in milliseconds; entries are removed only when isOnCooldown
     * finds them expired.
     */
    private final Map<UUID, Long> minecartCooldowns = new HashMap<>();

    private boolean enabled;
    private int immunityTicks;
    private boolean lowTpsOnly;

    public MinecartOptimizerListener(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("vehicles.minecarts.optimize-hoppers", true);
        this.immunityTicks = plugin.configMain.getInt("vehicles.minecarts.immunity-ticks", 100);
        this.lowTpsOnly = plugin.configMain.getBoolean("vehicles.minecarts.low-tps-only", true);
    }

    // Cancelled events are received too, as a move that arrives cancelled starts a cooldown.
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onMinecartMove(InventoryMoveItemEvent event) {
        if (!enabled)
            return;

        // At 18.0 or below the checks run; above 18.0 this handler does nothing.
        if (lowTpsOnly && plugin.getPlatform().getTps()[0] > 18.0)
            return;

        // Only transfers out of a hopper minecart
        if (event.getSource().getHolder() instanceof HopperMinecart minecart) {
            if (isOnCooldown(minecart)) {
                event.setCancelled(true);
                return;
            }

            // If the transfer is cancelled or the source is empty, apply immunity
            if (event.isCancelled() || event.getSource().isEmpty()) {
                applyImmunity(minecart);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onMinecartPickup(InventoryPickupItemEvent event) {
        if (!enabled)
            return;

        if (lowTpsOnly && plugin.getPlatform().getTps()[0] > 18.0)
            return;

        // Covers a hopper minecart taking a dropped item into its own inventory.
        if (event.getInventory().getHolder() instanceof HopperMinecart minecart) {
            if (isOnCooldown(minecart)) {
                event.setCancelled(true);
            } else if (event.isCancelled()) {
                applyImmunity(minecart);
            }
        }
    }

    private boolean isOnCooldown(HopperMinecart minecart) {
        Long expire = minecartCooldowns.get(minecart.getUniqueId());
        if (expire == null)
            return false;

        // Uses strictly greater than, so at the exact expiry millisecond the cart still counts as
        // cooling down.
        if (System.currentTimeMillis() > expire) {
            minecartCooldowns.remove(minecart.getUniqueId());
            return false;
        }

        return true;
    }

    private void applyImmunity(HopperMinecart minecart) {
        // Convert ticks to milliseconds (1 tick = 50ms)
        minecartCooldowns.put(minecart.getUniqueId(), System.currentTimeMillis() + (immunityTicks * 50L));
    }
}
