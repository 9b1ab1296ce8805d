package me.rrs.serverbooster.listener;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.manager.ElytraOptimizer;
import me.rrs.serverbooster.util.ListenerRegistry;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Puts firework rockets on cooldown when one is used while gliding with an elytra during a storm
 * in a target world.
 */
public class ElytraFireworkNerfer implements Listener {

    private final ElytraOptimizer optimizer;
    private final int cooldownTicks;

    public ElytraFireworkNerfer(BoosterCore plugin, ElytraOptimizer optimizer, int cooldownTicks) {
        this.optimizer = optimizer;
        this.cooldownTicks = cooldownTicks;
    }

    public void register(Plugin plugin) {
        ListenerRegistry.register(this, plugin);
    }

    /**
     * Runs at MONITOR and does not cancel the rocket; it only applies a cooldown afterwards.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    private void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        // The item used, from whichever hand fired the event.
        ItemStack item = event.getItem();
        if (item == null || item.getType() != Material.FIREWORK_ROCKET) {
            return;
        }

        Player player = event.getPlayer();

        if (!optimizer.isStormGlidingWithElytra(player)) {
            return;
        }

        // An existing cooldown is left as is, so it is never reset or lengthened.
        if (player.getCooldown(Material.FIREWORK_ROCKET) > 0) {
            return;
        }

        player.setCooldown(Material.FIREWORK_ROCKET, cooldownTicks);
    }
}
