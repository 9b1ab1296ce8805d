/*
 * Handles clicks, drags and closes for dashboard chests, which it recognises by their
 * DashboardHolder, and cancels all clicks and drags so nothing can be moved. Slots 45 and 53
 * switch pages, and other slots run page actions: server-wide tasks on the main page, and boolean
 * config toggles read from item lore on the modules page. Opening a page is deferred to the next
 * tick, then a per-player timer re-renders that exact inventory every 20 ticks. The timer ids are
 * kept in refreshTasks by player UUID and are cancelled on close, on a page switch, or when the
 * player no longer has that inventory open.
 */
package me.rrs.serverbooster.listener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.model.DashboardHolder;
import me.rrs.serverbooster.model.DashboardPage;
import me.rrs.serverbooster.util.ChatUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Central GUI Click Listener.
 * Handles all inventory interactions within ServerBooster dashboard GUIs.
 * Uses InventoryHolder identification for robust GUI detection.
 * Implements auto-refresh for live stats.
 */
public class GUIClickListener implements Listener {

    private final BoosterCore plugin;
    /**
     * Player UUID to scheduler task id of that player's refresh timer; startRefreshTask always
     * stops the old entry first, so a player has at most one timer here.
     */
    private final Map<UUID, Integer> refreshTasks = new HashMap<>();

    public GUIClickListener(BoosterCore plugin) {
        this.plugin = plugin;
    }

    /**
     * Start a 1-second auto-refresh task for a player viewing the GUI.
     */
    public void startRefreshTask(Player player, Inventory gui) {
        // Without this, each page switch would leave the previous timer running and stack repeated
        // renders for the same player.
        stopRefreshTask(player);

        // The first run is after 20 ticks and it repeats every 20 ticks, so about once a second at
        // full TPS, on the main thread.
        int taskId = Bukkit.getScheduler().runTaskTimer(plugin.getPlugin(), () -> {
            // The timer is bound to this exact inventory instance; once the player's top inventory
            // is anything else, the timer cancels itself through stopRefreshTask.
            if (player.getOpenInventory().getTopInventory().equals(gui)) {
                InventoryHolder holder = gui.getHolder();
                // The page comes from the holder on every run, so the render follows whatever page
                // the holder currently reports.
                if (holder instanceof DashboardHolder dashboardHolder) {
                    plugin.getDashboardGUIManager().renderPage(gui, dashboardHolder.getPage());
                }
            } else {
                stopRefreshTask(player);
            }
        }, 20L, 20L).getTaskId();

        refreshTasks.put(player.getUniqueId(), taskId);
    }

    public void stopRefreshTask(Player player) {
        // remove returns null when no timer is registered, so this does nothing for players
        // without one and is harmless to call repeatedly.
        Integer taskId = refreshTasks.remove(player.getUniqueId());
        if (taskId != null) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player))
            return;

        Inventory inventory = event.getInventory();
        // Dashboards are identified only by holder type, never by title, so every other inventory
        // is left alone; getInventory is the top view, so clicks in the player's own inventory
        // also reach the cancel below.
        if (inventory == null || !(inventory.getHolder() instanceof DashboardHolder holder)) {
            return;
        }

        // Cancel all clicks inside dashboard
        event.setCancelled(true);

        // Raw slots 0 to 53 are the 54-slot chest itself; 54 and above are the player's inventory
        // and negative values are clicks outside the window, all of which stay cancelled but do
        // nothing.
        int slot = event.getRawSlot();

        // Only process clicks in the top inventory
        if (slot < 0 || slot >= 54) {
            return;
        }

        DashboardPage currentPage = holder.getPage();

        // Handle navigation (slots 45 and 53)
        if (slot == 45) {
            // Whichever page previous or next returns is opened; that method decides how page
            // order behaves at either end.
            navigateToPage(player, currentPage.previous());
            playSound(player, Sound.UI_BUTTON_CLICK);
            return;
        }
        if (slot == 53) {
            navigateToPage(player, currentPage.next());
            playSound(player, Sound.UI_BUTTON_CLICK);
            return;
        }

        // Handle page-specific interactions
        switch (currentPage) {
            // Only MAIN and MODULES have action slots; every other page reacts only to the two
            // navigation slots.
            case MAIN -> handleMainPageClick(player, slot);
            case MODULES -> handleModulesPageClick(player, slot, event);
            default -> {
            }
        }
    }

    private void handleMainPageClick(Player player, int slot) {
        // Slots without a case do nothing beyond the cancelled click.
        switch (slot) {
            case 21: // Worlds
                navigateToPage(player, DashboardPage.WORLDS);
                playSound(player, Sound.UI_BUTTON_CLICK);
                break;

            case 23: // Modules
                navigateToPage(player, DashboardPage.MODULES);
                playSound(player, Sound.UI_BUTTON_CLICK);
                break;

            case 25: // Emergency Mode
                // Re-renders right away rather than leaving the new state hidden for up to a
                // second until the timer runs.
                plugin.getDashboardGUIManager().toggleEmergencyMode();
                playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
                refreshCurrentPage(player);
                break;

            case 37: // Force Optimize
                for (World world : Bukkit.getWorlds()) {
                    // Only worlds the optimizer reports as enabled are optimized; the message
                    // below is sent whether or not any world matched.
                    if (plugin.worldConfigOptimizer.isWorldEnabled(world.getName())) {
                        plugin.worldConfigOptimizer.optimizeWorld(world);
                    }
                }
                ChatUtils.send(player, plugin.configMessages, "force-optimized");
                playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
                break;

            case 39: // Clear Items
                // Counts entities, not item amounts: a dropped stack of 64 adds one to removed.
                int removed = 0;
                for (World world : Bukkit.getWorlds()) {
                    for (Entity entity : world.getEntities()) {
                        if (entity instanceof Item) {
                            entity.remove();
                            removed++;
                        }
                    }
                }
                plugin.getPlatform().sendMessage(player,
                        ChatUtils.parse("<green>Purged <white>" + removed + "</white> ground items.</green>"));
                playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
                break;

            case 41: // Reload Plugin
                plugin.reloadPlugin();
                ChatUtils.send(player, plugin.configMessages, "plugin-reloaded");
                playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
                break;

            case 43: // GC
                // This only asks the JVM to collect; the JVM may ignore the request, and the
                // confirmation is sent either way.
                System.gc();
                plugin.getPlatform().sendMessage(player, ChatUtils.parse("<green>Garbage collection triggered.</green>"));
                playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
                break;
        }
    }

    /**
     * Flips the boolean named in the clicked item's lore, saves, reloads modules, re-renders, and
     * reports the new state; any missing step in the lore lookup makes the click do nothing.
     */
    private void handleModulesPageClick(Player player, int slot, InventoryClickEvent event) {
        // Only handle module toggle slots
        if (!isModuleSlot(slot)) return;

        ItemStack clickedItem = event.getCurrentItem();
        // Empty slots and items without meta or lore are ignored.
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;

        ItemMeta meta = clickedItem.getItemMeta();
        if (meta == null || !meta.hasLore()) return;

        // Find which config key this module uses
        String configKey = null;
        List<String> lore = meta.getLore();
        if (lore != null) {
            for (String line : lore) {
                // Colour codes are stripped first. The key is the trimmed text after the first
                // "Config: " on the first matching line, and the 8 skips that marker; for example
                // "Config: foo.bar " gives "foo.bar".
                String strippedLine = ChatColor.stripColor(line);
                if (strippedLine != null && strippedLine.contains("Config: ")) {
                    configKey = strippedLine.substring(strippedLine.indexOf("Config: ") + 8).trim();
                    break;
                }
            }
        }

        if (configKey == null || configKey.isEmpty()) return;

        // Toggle the config value
        boolean currentValue = plugin.configMain.getBoolean(configKey, false);
        // A missing key reads as false, so the first click on an unset key writes true.
        plugin.configMain.set(configKey, !currentValue);

        try {
            // A failed save is only logged; the in-memory value stays flipped and modules are
            // still reloaded.
            plugin.configMain.save();
        } catch (IOException e) {
            plugin.getPlatform().getLogger().log(Level.WARNING, "Failed to save config after toggle", e);
        }
        // With no module manager, only the config value changes.
        if (plugin.getModuleManager() != null) {
            plugin.getModuleManager().reloadAll();
        }

        // Play feedback sound
        playSound(player, currentValue ? Sound.BLOCK_NOTE_BLOCK_BASS : Sound.ENTITY_EXPERIENCE_ORB_PICKUP);

        // Refresh the modules page to show updated status
        refreshCurrentPage(player);

        String moduleLabel = meta.hasDisplayName() ? ChatColor.stripColor(meta.getDisplayName()) : "Module";
        // currentValue is the old value, so its negation is the state just written.
        plugin.getPlatform().sendMessage(player,
                ChatUtils.parse("<gray>Toggled </gray><yellow>" + moduleLabel + "</yellow><gray> → </gray>"
                        + (!currentValue ? "<green>ENABLED</green>" : "<red>DISABLED</red>")));
    }

    /**
     * Check if a slot is a module toggle slot
     */
    private boolean isModuleSlot(int slot) {
        // Content slots are rows 2-5 (indices 10-16, 19-25, 28-34 and 37-43)
        return (slot >= 10 && slot <= 16) || (slot >= 19 && slot <= 25) || (slot >= 28 && slot <= 34)
                || (slot >= 37 && slot <= 43);
    }

    /**
     * Navigate to a dashboard page
     */
    private void navigateToPage(Player player, DashboardPage page) {
        // The open runs on the next tick, because Bukkit advises against opening another inventory
        // inside a click handler; the timer is then bound to the inventory that open returned.
        Bukkit.getScheduler().runTask(plugin.getPlugin(), () -> {
            Inventory gui = plugin.getDashboardGUIManager().open(player, page);
            startRefreshTask(player, gui);
        });
    }

    private void refreshCurrentPage(Player player) {
        // Re-renders whatever the player has open now; if it is not a dashboard, nothing happens.
        Inventory gui = player.getOpenInventory().getTopInventory();
        if (gui != null && gui.getHolder() instanceof DashboardHolder holder) {
            plugin.getDashboardGUIManager().renderPage(gui, holder.getPage());
        }
    }

    /**
     * Safe sound playback with compatibility
     */
    private void playSound(Player player, Sound sound) {
        try {
            // Volume 0.5 at normal pitch; any exception is discarded so the sound can never abort
            // the action that called it.
            player.playSound(player.getLocation(), sound, 0.5f, 1f);
        } catch (Exception ignored) {
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // A drag raises a drag event instead of a click event, so without this items could be
        // spread across the dashboard slots.
        if (event.getInventory() != null && event.getInventory().getHolder() instanceof DashboardHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Runs for every closed inventory, dashboard or not; stopRefreshTask simply does nothing
        // when no timer exists.
        if (event.getPlayer() instanceof Player player) {
            stopRefreshTask(player);
        }
    }
}
