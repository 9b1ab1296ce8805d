/*
 * Lowers the item drop yield of large entity explosions once start has registered the listener.
 */
package me.rrs.serverbooster.manager;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

public class ExplosionOptimizer implements Listener {

	protected final BoosterCore plugin;
	protected boolean enabled;

	public ExplosionOptimizer(BoosterCore plugin) {
		this.plugin = plugin;
		loadSettings();
	}

	public void loadSettings() {
		YamlDocument config = plugin.configMain;
		this.enabled = config.getBoolean("explosions.enabled", true);
	}

	public void start() {
		if (!enabled) return;
		Bukkit.getPluginManager().registerEvents(this, plugin.getPlugin());
	}

	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	protected void onEntityExplode(EntityExplodeEvent event) {
		// The flag is checked again because loadSettings can turn it off after the listener was
		// registered, and registration is never undone.
		if (!enabled) return;
		
		// For example, a blast destroying 80 blocks at yield 1.0 drops at 0.3, while one
		// destroying 50 or fewer keeps its yield.
		if (event.blockList().size() > 50) {
			// At most 30% of the destroyed blocks drop items; a lower yield stays as it is.
			event.setYield(Math.min(event.getYield(), 0.3f));
		}
	}
}
