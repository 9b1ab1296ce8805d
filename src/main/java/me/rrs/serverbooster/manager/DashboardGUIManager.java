/*
 * Builds the 54-slot admin dashboard inventory across its pages, and keeps a short TPS history and
 * an emergency-mode flag. A repeating asynchronous task records TPS samples into a list capped at
 * seven, and the main page reads that list, so both sides synchronize on it. open creates a holder
 * and inventory, links them, renders and shows them. renderPage always fills every slot with
 * panes, draws the page's own items, then draws navigation in slots 45, 49 and 53. All names and
 * lore are MiniMessage markup turned into components in createItem.
 */
package me.rrs.serverbooster.manager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.model.AlertEntry;
import me.rrs.serverbooster.model.DashboardHolder;
import me.rrs.serverbooster.model.DashboardPage;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DashboardGUIManager {

    private final BoosterCore plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();
    public static final String TITLE_PREFIX = "<gradient:gold:yellow>ServerBooster</gradient> <dark_gray>|</dark_gray> ";
    /**
     * Newest sample last; shared between the async sampler and the render thread, so every access
     * is inside synchronized (tpsHistory).
     */
    private final LinkedList<Double> tpsHistory = new LinkedList<>();
    private boolean emergencyMode = false;

    public DashboardGUIManager(BoosterCore plugin) {
        this.plugin = plugin;

        // Starts after 20 ticks and repeats every 200 ticks, 10 seconds at 20 TPS, which is the
        // spacing the sparkline labels assume.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin.getPlugin(), () -> {
            double tps = plugin.getPlatform().getTps()[0];
            synchronized (tpsHistory) {
                tpsHistory.addLast(tps);
                while (tpsHistory.size() > 7) tpsHistory.removeFirst();
            }
        }, 20L, 200L);
    }

    public String getTitle(DashboardPage page) {
        return TITLE_PREFIX + "<gray>" + page.getDisplayName() + "</gray>";
    }

    public Inventory open(Player player, DashboardPage page) {
        DashboardHolder holder = new DashboardHolder(page);
        Inventory gui = plugin.getPlatform().createInventory(holder, 54, mm.deserialize(getTitle(page)));
        // The holder is created first because the inventory needs it, so it only receives the
        // inventory afterwards.
        holder.setInventory(gui);
        renderPage(gui, page);
        player.openInventory(gui);
        return gui;
    }

    public void renderPage(Inventory gui, DashboardPage page) {
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Every slot is overwritten first, so when an existing inventory is re-rendered no item
        // from the previous page survives in slots the new page leaves empty.
        for (int i = 0; i < 54; i++) {
            gui.setItem(i, filler);
        }

        switch (page) {
            case MAIN -> renderMainPage(gui);
            case MODULES -> renderModulesPage(gui);
            case WORLDS -> renderWorldsPage(gui);
            case ALERTS -> renderAlertsPage(gui);
        }

        gui.setItem(45, createItem(Material.ARROW, "<yellow>\u2190 Previous Page</yellow>",
                List.of("<gray>Navigate to the previous page</gray>")));
        gui.setItem(49, createItem(Material.BOOK, "<gold>" + page.getDisplayName() + "</gold>",
                List.of("<gray>Page " + (page.getIndex() + 1) + " of " + DashboardPage.values().length + "</gray>")));
        gui.setItem(53, createItem(Material.ARROW, "<yellow>Next Page \u2192</yellow>",
                List.of("<gray>Navigate to the next page</gray>")));
    }

    private void renderMainPage(Inventory gui) {
        double[] tps = plugin.getPlatform().getTps();

        List<Double> history;
        synchronized (tpsHistory) {
            // The copy is taken under the lock so the rest of the rendering runs without holding
            // it.
            history = new ArrayList<>(tpsHistory);
        }
        // Pads at the front with 20.0 until there are seven values; with two samples, slots 10 to
        // 14 show 20.0 and slots 15 and 16 show the real readings.
        while (history.size() < 7) {
            history.add(0, 20.0);
        }

        for (int i = 0; i < 7; i++) {
            double sample = history.get(i);
            Material wool = getSparklineMaterial(sample);
            // i = 0 is the oldest sample and is labelled "70s ago"; i = 6 is labelled "10s ago".
            String timeLabel = ((7 - i) * 10) + "s ago";
            gui.setItem(10 + i, createItem(wool,
                    "<white>" + String.format("%.1f", sample) + " TPS</white>",
                    List.of("<gray>" + timeLabel + "</gray>")));
        }

        // The three TPS entries are shown as the 1, 5 and 15 minute averages, and the trend
        // compares the first two.
        gui.setItem(19, createStatItem(Material.CLOCK, "<yellow>Server TPS</yellow>", List.of(
                "<gray>Real-time performance:</gray>",
                "<white>1m: </white>" + formatTps(tps[0]),
                "<white>5m: </white>" + formatTps(tps[1]),
                "<white>15m: </white>" + formatTps(tps[2]),
                "",
                "<gray>Trend: </gray>" + getTrend(tps[0], tps[1])
        )));

        Runtime rt = Runtime.getRuntime();
        // Used memory is allocated minus free heap, in whole megabytes; the integer division
        // truncates, so 1.9 MB shows as 1.
        long usedMB = (rt.totalMemory() - rt.freeMemory()) / 1024 / 1024;
        long maxMB = rt.maxMemory() / 1024 / 1024;
        // Cast to double before dividing so the percentage is not truncated to zero.
        double memPercent = ((double) usedMB / maxMB) * 100;
        gui.setItem(20, createStatItem(Material.IRON_INGOT, "<yellow>Memory Usage</yellow>", List.of(
                "<gray>JVM Memory:</gray>",
                getMemoryBar(memPercent),
                "<gold>" + usedMB + "MB</gold><gray>/</gray><white>" + maxMB + "MB</white>",
                "<gray>(" + String.format("%.1f", memPercent) + "% used)</gray>"
        )));

        gui.setItem(21, createStatItem(Material.MAP, "<yellow>World Load</yellow>", List.of(
                "<gray>Global Statistics:</gray>",
                "<white>Loaded Chunks: </white><gold>" + getGlobalChunkCount() + "</gold>",
                "<white>Total Entities: </white><gold>" + getGlobalEntityCount() + "</gold>",
                "<white>Worlds: </white><gold>" + Bukkit.getWorlds().size() + "</gold>"
        )));

        gui.setItem(22, createStatItem(Material.PLAYER_HEAD, "<yellow>Players</yellow>", List.of(
                "<gray>Online: </gray><white>" + Bukkit.getOnlinePlayers().size() + "</white>",
                "<gray>Max: </gray><white>" + Bukkit.getMaxPlayers() + "</white>"
        )));

        int enabledModules = 0;
        int totalModules = 0;
        // With no module manager both counts stay 0 and the item reads 0/0.
        if (plugin.getModuleManager() != null) {
            enabledModules = plugin.getModuleManager().getEnabledCount();
            totalModules = plugin.getModuleManager().size();
        }
        gui.setItem(23, createStatItem(Material.COMMAND_BLOCK, "<yellow>Active Modules</yellow>", List.of(
                "<gray>Status:</gray>",
                "<green>" + enabledModules + "</green><gray>/</gray><white>" + totalModules + "</white> <gray>modules active</gray>",
                "",
                "<yellow>Go to Modules page to toggle</yellow>"
        )));

        boolean premium = plugin.getPlatform().isPremium();
        gui.setItem(24, createStatItem(premium ? Material.DIAMOND : Material.COAL, premium ? "<aqua>Premium Edition</aqua>" : "<gray>Free Edition</gray>", List.of(
                premium ? "<green>All features unlocked!</green>" : "<yellow>Upgrade for advanced features</yellow>"
        )));

        // Icon, name and lore all follow the current emergencyMode flag, so the item is only up to
        // date as of the last render.
        gui.setItem(25, createItem(
                emergencyMode ? Material.REDSTONE_TORCH : Material.TORCH,
                emergencyMode ? "<red><bold>\u26a0 EMERGENCY MODE</bold></red>" : "<green>Normal Mode</green>",
                List.of(
                        emergencyMode ? "<red>All modules at maximum aggressiveness</red>" : "<gray>Server running normally</gray>",
                        "",
                        "<yellow>Click to " + (emergencyMode ? "disable" : "enable") + "</yellow>"
                )
        ));

        gui.setItem(37, createItem(Material.NETHER_STAR, "<gold>Force Optimize Mobs</gold>", List.of(
                "<gray>Click to run optimization</gray>",
                "<gray>on all entities immediately.</gray>"
        )));
        gui.setItem(39, createItem(Material.TNT, "<red>Purge Ground Items</red>", List.of(
                "<gray>Removes all item drops</gray>",
                "<gray>in loaded chunks.</gray>"
        )));
        gui.setItem(41, createItem(Material.PAPER, "<aqua>Reload Configuration</aqua>", List.of(
                "<gray>Hot-reload all files</gray>",
                "<gray>from disk.</gray>"
        )));
        gui.setItem(43, createItem(Material.EMERALD, "<green>Run GC</green>", List.of(
                "<gray>Trigger garbage collection</gray>",
                "<gray>to free unused memory.</gray>"
        )));
    }

    private void renderModulesPage(Inventory gui) {
        int slot = 10;
        // Entries match moduleConfigs by index; a module beyond the end of this array gets a
        // BARRIER icon.
        Material[] icons = {
            Material.CHICKEN_SPAWN_EGG, Material.HOPPER, Material.SPYGLASS, Material.FEATHER, Material.DROPPER,
            Material.END_PORTAL_FRAME, Material.PISTON, Material.MINECART, Material.TRIDENT, Material.OAK_SIGN,
            Material.WHEAT, Material.FURNACE, Material.REDSTONE, Material.TNT, Material.VILLAGER_SPAWN_EGG,
            Material.FIRE_CHARGE, Material.SPAWNER, Material.OAK_LEAVES, Material.OAK_BOAT, Material.ENDER_PEARL
        };

        String[][] moduleConfigs = {
            {"entities.limiter.enabled", "Entity Limiter"},
            {"hoppers.enabled", "Hopper Optimizer"},
            {"chunks.dynamic-distance.enabled", "Dynamic Distance"},
            {"chunks.packet-throttler.enabled", "Packet Throttler"},
            {"item-merging.enabled", "Item Merging"},
            {"portals.enabled", "Portal Optimizer"},
            {"pistons.enabled", "Piston Budget"},
            {"vehicles.enabled", "Vehicle Optimizer"},
            {"abilities.enabled", "Ability Throttle"},
            {"console-filter.enabled", "Console Filter"},
            {"crop-optimizer.enabled", "Crop Optimizer"},
            {"furnaces.enabled", "Furnace Optimizer"},
            {"redstone.enabled", "Redstone Throttle"},
            {"explosions.enabled", "Explosion Optimizer"},
            {"villagers.enabled", "Villager Optimizer"},
            {"physics.fire.enabled", "Fire Throttle"},
            {"spawners.enabled", "Spawner Optimizer"},
            {"faster-leaf-decay.enabled", "Faster Leaf Decay"},
            {"droppers.enabled", "Dropper Optimizer"},
            {"projectiles.enabled", "Projectile Throttle"}
        };

        // Slots run 10–16, 19–25, 28–34 and 37–43, skipping the border columns; the 20 modules
        // fill up to slot 33.
        for (int i = 0; i < moduleConfigs.length && slot < 44; i++) {
            String configKey = moduleConfigs[i][0];
            String name = moduleConfigs[i][1];
            // A module's status comes from its config key, read with a default of false, not from
            // the module objects.
            boolean isEnabled = plugin.configMain.getBoolean(configKey, false);
            Material icon = i < icons.length ? icons[i] : Material.BARRIER;

            gui.setItem(slot, createModuleItem(name, isEnabled, icon, configKey));
            slot++;
            // Slot 17 would be the right border, so the next item jumps to the start of the next
            // row; the same holds for 26 and 35.
            if (slot == 17) slot = 19;
            if (slot == 26) slot = 28;
            if (slot == 35) slot = 37;
        }
    }

    private void renderWorldsPage(Inventory gui) {
        int slot = 10;
        // Worlds are shown in the order Bukkit.getWorlds returns them, and the loop stops at the
        // first slot of 44 or above.
        for (World world : Bukkit.getWorlds()) {
            if (slot >= 44) break;

            Material icon;
            switch (world.getEnvironment()) {
                case NETHER -> icon = Material.NETHERRACK;
                case THE_END -> icon = Material.END_STONE;
                default -> icon = Material.GRASS_BLOCK;
            }

            int entities = world.getEntities().size();
            int chunks = world.getLoadedChunks().length;
            int players = world.getPlayers().size();

            gui.setItem(slot, createItem(icon, "<yellow>" + world.getName() + "</yellow>", List.of(
                    "<gray>Environment: </gray><white>" + world.getEnvironment().name() + "</white>",
                    "<gray>Entities: </gray><white>" + entities + "</white>",
                    "<gray>Loaded Chunks: </gray><white>" + chunks + "</white>",
                    "<gray>Players: </gray><white>" + players + "</white>",
                    "",
                    "<gray>Difficulty: </gray><white>" + world.getDifficulty().name() + "</white>"
            )));

            slot++;
            if (slot == 17) slot = 19;
            if (slot == 26) slot = 28;
            if (slot == 35) slot = 37;
        }

        if (Bukkit.getWorlds().isEmpty()) {
            gui.setItem(22, createItem(Material.BARRIER, "<red>No worlds loaded</red>"));
        }
    }

    private void renderAlertsPage(Inventory gui) {
        AlertManager alertManager = plugin.getAlertManager();
        if (alertManager == null) {
            gui.setItem(22, createItem(Material.BARRIER, "<gray>Alert system not initialized</gray>"));
            return;
        }

        // Asks for 21 alerts, exactly three rows of seven slots.
        List<AlertEntry> alerts = alertManager.getRecentAlerts(21);
        if (alerts.isEmpty()) {
            gui.setItem(22, createItem(Material.LIME_STAINED_GLASS_PANE,
                    "<green>No recent alerts!</green>",
                    List.of("<gray>Your server is running smoothly.</gray>")));
            return;
        }

        int slot = 10;
        for (AlertEntry alert : alerts) {
            if (slot >= 44) break;

            Material icon;
            String color;
            // Any severity other than CRITICAL or WARNING is shown green.
            switch (alert.getSeverity()) {
                case CRITICAL -> {
                    icon = Material.REDSTONE_BLOCK;
                    color = "<red>";
                }
                case WARNING -> {
                    icon = Material.YELLOW_WOOL;
                    color = "<yellow>";
                }
                default -> {
                    icon = Material.LIME_WOOL;
                    color = "<green>";
                }
            }

            // The closing tag matches the colour that was opened.
            gui.setItem(slot, createItem(icon, color + alert.getType() + color.replace("<", "</"), List.of(
                    "<gray>" + alert.getTimeAgo() + "</gray>",
                    "<white>" + alert.getDescription() + "</white>"
            )));

            slot++;
            if (slot == 17) slot = 19;
            if (slot == 26) slot = 28;
            if (slot == 35) slot = 37;
        }
    }

    public boolean isEmergencyMode() {
        return emergencyMode;
    }

    public void toggleEmergencyMode() {
        // Only flips the flag, logs and records an alert; an open dashboard shows the new state
        // only when it is next rendered.
        emergencyMode = !emergencyMode;
        if (emergencyMode) {
            plugin.getPlatform().getLogger().warning("[ServerBooster] EMERGENCY MODE ACTIVATED — All modules at maximum aggressiveness!");
            if (plugin.getAlertManager() != null) {
                // The alert is recorded only when the alert manager exists; the log line is always
                // written.
                plugin.getAlertManager().addAlert(new AlertEntry("Emergency",
                        "Emergency mode activated by admin", AlertEntry.Severity.CRITICAL));
            }
        } else {
            plugin.getPlatform().getLogger().info("[ServerBooster] Emergency mode deactivated — Returning to normal operation.");
            if (plugin.getAlertManager() != null) {
                plugin.getAlertManager().addAlert(new AlertEntry("Emergency",
                        "Emergency mode deactivated", AlertEntry.Severity.INFO));
            }
        }
    }

    private Material getSparklineMaterial(double tps) {
        // Bounds are strict, so exactly 18.0 TPS is yellow and exactly 12.0 is red.
        if (tps > 18) return Material.LIME_WOOL;
        if (tps > 15) return Material.YELLOW_WOOL;
        if (tps > 12) return Material.ORANGE_WOOL;
        return Material.RED_WOOL;
    }

    private String getTrend(double tps1m, double tps5m) {
        // Differences within 0.5 either way count as stable; 19.8 against 19.0 gives 0.8 and reads
        // as improving.
        double diff = tps1m - tps5m;
        if (diff > 0.5) return "<green>\u2191 Improving</green>";
        if (diff < -0.5) return "<red>\u2193 Worsening</red>";
        return "<gray>\u2192 Stable</gray>";
    }

    private String getMemoryBar(double percent) {
        StringBuilder bar = new StringBuilder();
        // Each block is worth 5%; at 62% the bar has 12 yellow blocks and 8 dark gray ones, and
        // anything at or above 100% fills all 20.
        int filled = (int) (percent / 5);
        for (int i = 0; i < 20; i++) {
            if (i < filled) {
                if (percent > 85) bar.append("<red>\u2588</red>");
                else if (percent > 60) bar.append("<yellow>\u2588</yellow>");
                else bar.append("<green>\u2588</green>");
            } else {
                bar.append("<dark_gray>\u2588</dark_gray>");
            }
        }
        return bar.toString();
    }

    private ItemStack createItem(Material material, String name) {
        return createItem(material, name, null);
    }

    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // If no meta is available the item is returned as a plain stack with no name or lore.
        if (meta != null) {
            plugin.getPlatform().setDisplayName(meta, mm.deserialize(name));
            if (lore != null) {
                // Each lore line is deserialized separately, so markup tags must open and close
                // within one line.
                List<Component> componentLore = lore.stream()
                        .map(mm::deserialize)
                        .collect(Collectors.toList());
                plugin.getPlatform().setLore(meta, componentLore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createStatItem(Material mat, String name, List<String> lore) {
        return createItem(mat, name, lore);
    }

    private ItemStack createModuleItem(String name, boolean enabled, Material mat, String configKey) {
        String status = enabled ? "<green>ENABLED</green>" : "<red>DISABLED</red>";
        List<String> lore = List.of(
                "<gray>Status: </gray>" + status,
                "",
                "<dark_gray>Config: " + configKey + "</dark_gray>",
                "",
                "<yellow>Click to Toggle</yellow>"
        );
        return createItem(mat, "<white>" + name + "</white>", lore);
    }

    private String formatTps(double tps) {
        // Shown to two decimals, with the same 18 and 15 colour bounds as the sparkline.
        if (tps > 18.0) return "<green>" + String.format("%.2f", tps) + "</green>";
        if (tps > 15.0) return "<yellow>" + String.format("%.2f", tps) + "</yellow>";
        return "<red>" + String.format("%.2f", tps) + "</red>";
    }

    private int getGlobalChunkCount() {
        int count = 0;
        for (World world : Bukkit.getWorlds()) {
            // Sums the loaded chunks of every world and is computed again on each render.
            count += world.getLoadedChunks().length;
        }
        return count;
    }

    private int getGlobalEntityCount() {
        int count = 0;
        for (World world : Bukkit.getWorlds()) {
            count += world.getEntities().size();
        }
        return count;
    }

    /**
     * Opens the main page.
     */
    @Deprecated
    public Inventory open(Player player) {
        return open(player, DashboardPage.MAIN);
    }

    /**
     * Always re-renders the main page, whatever page the inventory currently shows.
     */
    @Deprecated
    public void update(Inventory gui) {
        renderPage(gui, DashboardPage.MAIN);
    }
}
