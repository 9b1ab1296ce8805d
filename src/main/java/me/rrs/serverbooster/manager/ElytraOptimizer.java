package me.rrs.serverbooster.manager;

import java.util.List;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;
import me.rrs.serverbooster.listener.ElytraFireworkNerfer;
import me.rrs.serverbooster.listener.ElytraTridentNerfer;
import me.rrs.serverbooster.util.ListenerRegistry;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.PlayerInventory;

/**
 * Registers itself and the trident and firework listeners only when the elytra section is enabled.
 */
public class ElytraOptimizer implements Listener {

	private final BoosterCore plugin;
	private boolean enabled;

	public ElytraOptimizer(BoosterCore plugin) {
		this.plugin = plugin;
		loadSettings();
	}

	public void loadSettings() {
		YamlDocument config = plugin.configMain;
		this.enabled = config.getBoolean("elytra.enabled", true);
	}

	public void init() {
		if (!enabled) return;

		ListenerRegistry.register(this, plugin.getPlugin());
		// The numeric arguments are passed straight to the listener constructors.
		new ElytraTridentNerfer(plugin, this, 100).register(plugin.getPlugin());
		new ElytraFireworkNerfer(plugin, this, 60).register(plugin.getPlugin());
	}

	public List<String> getTargetWorlds() {
		// Read from the config on every call, so config changes show up without calling
		// loadSettings.
		return plugin.configMain.getStringList("elytra.worlds");
	}
	
	/**
	 * Whether the player glides with an elytra during a storm in a target world; the trident and
	 * firework listeners act only then.
	 */
	public boolean isStormGlidingWithElytra(Player player) {
		// Only process if player is in a world with storm
		if (!player.getWorld().hasStorm()) {
			return false;
		}

		// Only process if player is gliding
		if (!player.isGliding()) {
			return false;
		}

		// Only process if in a target world
		if (!getTargetWorlds().contains(player.getWorld().getName())) {
			return false;
		}

		// Check if player is wearing an elytra
		PlayerInventory inventory = player.getInventory();
		return inventory.getChestplate() != null && inventory.getChestplate().getType() == Material.ELYTRA;
	}

	public BoosterCore getPlugin() {
		return plugin;
	}
}
