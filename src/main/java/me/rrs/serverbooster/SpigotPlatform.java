/*
 * Implements BoosterPlatform for Spigot, where Adventure is not native. Messages go through a
 * BukkitAudiences provider. Inventory titles, display names, lore and custom names are turned into
 * legacy section-sign strings. TPS is read by reflection: init takes the object in the server's
 * "console" field, finds a public recentTps field on it, and getTps reads that field, returning a
 * flat 20.0 triple whenever any step failed. The constructor runs init and onDisable closes the
 * provider; command and premium registration do nothing here.
 */
package me.rrs.serverbooster;

import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class SpigotPlatform implements BoosterPlatform {
    private final JavaPlugin plugin;
    /**
     * Object read from the server's "console" field; it stays null if reflection in init failed.
     */
    private Object minecraftServer;
    /**
     * Recent-TPS field on minecraftServer; it stays null when it is not found or init failed, and
     * getTps then uses its fallback.
     */
    private Field tpsField;
    /**
     * Adventure provider used by sendMessage and closed in onDisable.
     */
    private BukkitAudiences adventure;

    public SpigotPlatform(JavaPlugin plugin) {
        this.plugin = plugin;
        init();
    }

    private void init() {
        // Created before the reflection block, so a TPS lookup failure still leaves messaging
        // working.
        this.adventure = BukkitAudiences.create(plugin);
        try {
            // Reflection for TPS
            Class<?> craftServerClass = Bukkit.getServer().getClass();
            // If neither class level has "console", the NoSuchFieldException reaches the catch
            // below, which logs a warning and leaves tpsField null.
            Field consoleField = findConsoleField(craftServerClass);
            consoleField.setAccessible(true);
            this.minecraftServer = consoleField.get(Bukkit.getServer());
            
            // tpsField is null when the server has no recentTps field
            this.tpsField = findTpsField(minecraftServer.getClass());
            if (this.tpsField != null) {
                this.tpsField.setAccessible(true);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not initialize reflection for TPS counting.");
        }
    }

    /**
     * getDeclaredField finds private fields but not inherited ones, so the lookup also tries the
     * direct superclass, one level only; a second miss is thrown to init.
     */
    private Field findConsoleField(Class<?> clazz) throws NoSuchFieldException {
        try {
            return clazz.getDeclaredField("console");
        } catch (NoSuchFieldException e) {
            return clazz.getSuperclass().getDeclaredField("console");
        }
    }

    /**
     * getField matches only public fields and also looks through superclasses. It returns null
     * instead of throwing, so init completes with TPS unavailable.
     */
    private Field findTpsField(Class<?> clazz) {
        try {
            return clazz.getField("recentTps");
        } catch (NoSuchFieldException e) {
            try {
                return clazz.getSuperclass().getField("recentTps");
            } catch (NoSuchFieldException e2) {
                return null;
            }
        }
    }

    @Override
    public double[] getTps() {
        if (tpsField != null) {
            try {
                // Returns the server's own array reference; callers such as the benchmark read
                // index 0.
                return (double[]) tpsField.get(minecraftServer);
            } catch (Exception ignored) {
            }
        }
        // Fallback whenever the field is missing or the read throws, so callers always get three
        // values.
        return new double[] { 20.0, 20.0, 20.0 };
    }

    @Override
    public long getSpigotResourceId() { return 134481; }

    @Override
    public Logger getLogger() { return plugin.getLogger(); }

    @Override
    public void sendMessage(CommandSender sender, Component message) { 
        // Messages are dropped without error if the provider was never created.
        if (adventure != null) {
            adventure.sender(sender).sendMessage(message);
        }
    }

    @Override
    public void showWelcome(Player player) {
        MiniMessage mm = MiniMessage.miniMessage();
        // Spigot has no dialog API here, so the welcome is two chat lines.
        sendMessage(player, mm.deserialize("<gold><b>ServerBooster</b></gold> <gray>has been installed successfully!</gray>"));
        sendMessage(player, mm.deserialize("<gray>Use </gray><yellow>/sb</yellow><gray> to configure optimizations.</gray>"));
    }

    @Override
    public void runTask(Runnable task) { Bukkit.getScheduler().runTask(plugin, task); }

    @Override
    public void runTaskAsync(Runnable task) { Bukkit.getScheduler().runTaskAsynchronously(plugin, task); }

    @Override
    public boolean isPremium() { return false; }

    @Override
    public void registerPremiumFeatures(BoosterCore core) {
        // No-op for Spigot
    }

    @Override
    public void registerCommands(BoosterCore core) {
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // legacySection writes section-sign colour codes for the String-based Spigot API; hover
        // and click events cannot be carried in that form and are dropped.
        return Bukkit.createInventory(owner, size, LegacyComponentSerializer.legacySection().serialize(title));
    }

    @Override
    public void setDisplayName(ItemMeta meta, Component name) {
        meta.setDisplayName(LegacyComponentSerializer.legacySection().serialize(name));
    }

    @Override
    public void setLore(ItemMeta meta, List<Component> lore) {
        // Each lore line is serialized on its own, keeping line order.
        meta.setLore(lore.stream().map(line -> LegacyComponentSerializer.legacySection().serialize(line)).collect(Collectors.toList()));
    }

    @Override
    public void setCustomName(Entity entity, Component name) {
        entity.setCustomName(LegacyComponentSerializer.legacySection().serialize(name));
    }

    @Override
    public void onDisable() {
        // The null check matches sendMessage, so disable works even if the provider was never
        // created.
        if (adventure != null) {
            adventure.close();
        }
    }
}
