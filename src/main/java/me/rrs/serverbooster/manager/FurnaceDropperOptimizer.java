/*
 * Marks furnaces, droppers and dispensers as asleep for a short cooldown when they run out of
 * input or a dropper move is refused. Each block's wall-clock wake-up time is kept in one shared
 * map: the event handlers write to it, and isSleeping reads it and drops expired entries. A
 * repeating task started in onEnable also sweeps out expired entries, so blocks that are never
 * queried do not linger.
 */
package me.rrs.serverbooster.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;
import me.rrs.serverbooster.module.AbstractBoosterModule;

import org.bukkit.Location;
import org.bukkit.block.Furnace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class FurnaceDropperOptimizer extends AbstractBoosterModule {

	private boolean furnaceEnabled;
	private int furnaceSleepCooldown;
	private boolean furnaceLowTpsOnly;
	
	private boolean dropperEnabled;
	private int dropperSleepCooldown;
	private boolean dropperLowTpsOnly;

	/**
	 * The map is keyed by block Location and holds the expiry in milliseconds; it is concurrent
	 * because the cleanup runs as an async repeating task alongside the event handlers.
	 */
	private final Map<Location, Long> sleepingBlocks = new ConcurrentHashMap<>();

	public FurnaceDropperOptimizer(BoosterCore core) {
		super(core, "furnace-dropper-optimizer", "Furnace & Dropper Optimizer");
		loadSettings();
	}

	@Override
	protected void loadSettings() {
		YamlDocument config = core.configMain;
		furnaceEnabled = config.getBoolean("furnaces.enabled", true);
		furnaceSleepCooldown = config.getInt("furnaces.sleep-cooldown-ticks", 40);
		furnaceLowTpsOnly = config.getBoolean("furnaces.low-tps-only", false);

		dropperEnabled = config.getBoolean("droppers.enabled", true);
		dropperSleepCooldown = config.getInt("droppers.sleep-cooldown-ticks", 20);
		dropperLowTpsOnly = config.getBoolean("droppers.low-tps-only", true);
		
		// The module counts as enabled when either half is on, and each handler still checks its
		// own flag.
		enabled = furnaceEnabled || dropperEnabled;
	}

	@Override
	protected void onEnable() {
		// Clean up sleeping blocks that have expired
		scheduleRepeatingAsync(() -> {
			long now = System.currentTimeMillis();
			// The sweep runs every 600 ticks, about 30 seconds at 20 TPS.
			sleepingBlocks.entrySet().removeIf(entry -> now > entry.getValue());
		}, 600L, 600L);
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onFurnaceSmelt(FurnaceSmeltEvent event) {
		if (!furnaceEnabled) return;
		if (furnaceLowTpsOnly && core.getPlatform().getTps()[0] > 19.0) return;

		Furnace furnace = (Furnace) event.getBlock().getState();
		Inventory inv = furnace.getInventory();

		// If the item being smelted is about to run out, put the furnace to sleep
		if (inv.getItem(0) != null && inv.getItem(0).getAmount() <= 1) {
			// Slot 0 is the furnace's input slot, so with one item left this smelt uses it up.
			sleepBlock(furnace.getLocation(), furnaceSleepCooldown);
			log("Furnace at " + formatLocation(furnace.getLocation()) + " entered sleep mode.");
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onFurnaceBurn(FurnaceBurnEvent event) {
		if (!furnaceEnabled) return;
		if (furnaceLowTpsOnly && core.getPlatform().getTps()[0] > 19.0) return;

		Furnace furnace = (Furnace) event.getBlock().getState();
		Inventory inv = furnace.getInventory();

		// If there is no item to smelt, put it to sleep
		if (inv.getItem(0) == null || inv.getItem(0).getAmount() == 0) {
			sleepBlock(furnace.getLocation(), furnaceSleepCooldown);
		}
	}

	/**
	 * The handler is not marked ignoreCancelled, so it receives cancelled moves, which are the
	 * only ones it acts on. At MONITOR priority it sees the outcome after other listeners have
	 * run.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onInventoryMove(InventoryMoveItemEvent event) {
		if (!dropperEnabled) return;
		if (dropperLowTpsOnly && core.getPlatform().getTps()[0] > 19.0) return;

		Inventory source = event.getSource();
		InventoryType type = source.getType();

		if (type == InventoryType.DROPPER || type == InventoryType.DISPENSER) {
			// If the move was cancelled, put it to sleep
			if (event.isCancelled()) {
				Location loc = source.getLocation();
				// A source inventory with no block location cannot be keyed, so it is skipped.
				if (loc != null) {
					sleepBlock(loc, dropperSleepCooldown);
					log("Dropper at " + formatLocation(loc) + " entered sleep mode.");
				}
			}
		}
	}

	private void sleepBlock(Location location, int cooldownTicks) {
		// Ticks are converted at 50 ms each, so 40 ticks wake up 2000 ms later. Because this uses
		// the wall clock, a server below 20 TPS wakes blocks after fewer ticks than configured. A
		// repeated put replaces the earlier wake-up time.
		long wakeUp = System.currentTimeMillis() + (cooldownTicks * 50L);
		sleepingBlocks.put(location, wakeUp);
	}

	/**
	 * A location at exactly its wake-up millisecond still counts as sleeping, because the test is
	 * strictly greater.
	 */
	public boolean isSleeping(Location location) {
		Long wakeUp = sleepingBlocks.get(location);
		if (wakeUp == null) return false;
		if (System.currentTimeMillis() > wakeUp) {
			sleepingBlocks.remove(location);
			return false;
		}
		return true;
	}

	private String formatLocation(Location loc) {
		return loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ();
	}
}
