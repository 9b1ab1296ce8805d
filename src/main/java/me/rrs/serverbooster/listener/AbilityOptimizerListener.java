/*
 * Throttles two movement abilities per player using cooldowns from the main config: riptide
 * trident launches, and firework rockets used while gliding. Each handler checks the enabled flag
 * first, then, if its low-TPS-only option is set, skips all throttling while the lag monitor
 * reports TPS above 19.0, and only then consults isThrottled. loadSettings runs in the constructor
 * and can be called again to re-read the config. The cooldown maps are left untouched when
 * settings are reloaded.
 */
package me.rrs.serverbooster.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRiptideEvent;

public class AbilityOptimizerListener implements Listener {

    private final BoosterCore plugin;
    
    // Settings
    private boolean enabled;
    /**
     * Cooldowns are in ticks and converted to milliseconds in isThrottled.
     */
    private int tridentCooldown;
    private boolean tridentLowTpsOnly;
    private int elytraCooldown;
    private boolean elytraLowTpsOnly;

    // Cooldown caches
    private final Map<UUID, Long> tridentCooldowns = new HashMap<>();
    /**
     * Player UUID to the wall-clock millisecond time of the last unthrottled use; nothing here
     * ever removes entries.
     */
    private final Map<UUID, Long> elytraCooldowns = new HashMap<>();

    public AbilityOptimizerListener(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("abilities.enabled", true);

        this.tridentCooldown = plugin.configMain.getInt("abilities.trident-riptide.cooldown", 40);
        this.tridentLowTpsOnly = plugin.configMain.getBoolean("abilities.trident-riptide.low-tps-only", true);
        
        this.elytraCooldown = plugin.configMain.getInt("abilities.elytra-fireworks.cooldown", 20);
        this.elytraLowTpsOnly = plugin.configMain.getBoolean("abilities.elytra-fireworks.low-tps-only", true);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onRiptide(PlayerRiptideEvent event) {
        if (!enabled) return;

        Player player = event.getPlayer();

        if (tridentLowTpsOnly) {
             if (plugin.getLagMonitor().getTps() > 19.0) return; 
        }

        if (isThrottled(player.getUniqueId(), tridentCooldowns, tridentCooldown)) {
            // Only records the cooldown; the riptide itself is not cancelled.
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onFirework(PlayerInteractEvent event) {
        if (!enabled) return;
        if (!event.getPlayer().isGliding()) return;
        // Only a right-click with a firework rocket while gliding counts as an elytra boost.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getItem() == null || event.getItem().getType() != Material.FIREWORK_ROCKET) return;

        Player player = event.getPlayer();

        if (elytraLowTpsOnly) {
            if (plugin.getLagMonitor().getTps() > 19.0) return;
        }

        if (isThrottled(player.getUniqueId(), elytraCooldowns, elytraCooldown)) {
            event.setCancelled(true);
        }
    }

    /**
     * Returns true inside the window without updating the stored time, so blocked attempts do not
     * extend it; otherwise stores now and returns false. Example: 20 ticks is 1000 ms; uses at
     * 5000 and 6000 pass, one at 5600 is throttled. A cooldown of 0 or less never throttles.
     */
    private boolean isThrottled(UUID uuid, Map<UUID, Long> cooldowns, int ticks) {
        long now = System.currentTimeMillis();
        long last = cooldowns.getOrDefault(uuid, 0L);
        long cooldownMs = ticks * 50L; // 20 ticks = 1000ms

        if (now - last < cooldownMs) {
            return true;
        }

        cooldowns.put(uuid, now);
        return false;
    }
}
