/*
 * Implements BoosterPlatform with Paper's native Adventure and lifecycle APIs. Components go
 * straight to senders, item meta, entities and inventory titles without conversion, and TPS comes
 * from Bukkit.getTPS. Tasks run through the Bukkit scheduler under the wrapped plugin. Commands
 * are registered as a Brigadier tree inside the COMMANDS lifecycle event. The welcome screen is a
 * notice dialog that falls back to one chat line when the dialog API cannot be used.
 */
package me.rrs.serverbooster;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.List;
import java.util.logging.Logger;

import me.rrs.serverbooster.command.MainCommand;
import me.rrs.serverbooster.manager.PathfindingCacheManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class PaperPlatform implements BoosterPlatform {
    /**
     * Owns the logger, the scheduled tasks and the lifecycle command handler; set once by the
     * constructor.
     */
    private final JavaPlugin plugin;

    public PaperPlatform(JavaPlugin plugin) { this.plugin = plugin; }

    @Override
    public double[] getTps() { return Bukkit.getTPS(); }

    @Override
    public long getSpigotResourceId() { return 134481; }

    @Override
    public Logger getLogger() { return plugin.getLogger(); }

    @Override
    public void sendMessage(CommandSender sender, Component message) { 
        // Paper senders are Adventure audiences, so no wrapper or legacy conversion is needed
        // here.
        sender.sendMessage(message); 
    }

    @Override
    public void showWelcome(Player player) { 
        try {
            MiniMessage mm = MiniMessage.miniMessage();
            // The body has six lines: empty components add spacing before the thank-you line,
            // after it, and after the /sb hint.
            Dialog dialog = Dialog.create(builder -> {
                builder.empty()
                        .base(DialogBase.builder(mm.deserialize("<gradient:gold:yellow><bold>ServerBooster</bold></gradient>"))
                                .body(List.of(
                                        DialogBody.plainMessage(Component.text("")),
                                        DialogBody.plainMessage(mm.deserialize("<gray>Thank you for installing </gray><gold>ServerBooster</gold><gray>!</gray>")),
                                        DialogBody.plainMessage(Component.text("")),
                                        DialogBody.plainMessage(mm.deserialize("<white>Your server optimizer is now active and monitoring performance.</white>")),
                                        DialogBody.plainMessage(mm.deserialize("<gray>Use </gray><yellow>/sb</yellow><gray> to open the Dashboard at any time.</gray>")),
                                        DialogBody.plainMessage(Component.text(""))
                                ))
                                .build())
                        .type(DialogType.notice());
            });
            player.showDialog(dialog);
        } catch (NoClassDefFoundError | Exception e) {
            // NoClassDefFoundError is listed because missing dialog classes fail when they are
            // linked, which is an Error that an Exception catch alone would not stop; the player
            // then gets a plain one-line welcome.
            player.sendMessage(Component.text("Welcome to ServerBooster!"));
        }
    }

    @Override
    public void runTask(Runnable task) { 
        // Runs the task on the main server thread on a later tick.
        Bukkit.getScheduler().runTask(plugin, task); 
    }

    @Override
    public void runTaskAsync(Runnable task) { 
        // Runs off the main thread, so the task must not use world or entity APIs that need the
        // main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task); 
    }

    @Override
    public boolean isPremium() { 
        return false; 
    }

    @Override
    public void registerPremiumFeatures(BoosterCore core) {
        try {
            // Throwable is caught so that linkage errors from Paper-only classes, not only
            // exceptions, become a warning and do not stop startup.
            PathfindingCacheManager pathfindingCacheManager = new PathfindingCacheManager(core);
            pathfindingCacheManager.start();
            getLogger().info("Paper-specific optimizations (Pathfinding Cache) enabled!");
        } catch (Throwable t) {
            getLogger().warning("Failed to enable Pathfinding Cache: " + t.getMessage());
        }
    }

    @Override
    public void registerCommands(BoosterCore core) {
        try {
            // The registrar is only available inside this event callback, so the tree from
            // MainCommand.create is built and registered here, with "sb" as its alias.
            plugin.getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> {
                final Commands commands = event.registrar();
                commands.register(
                        MainCommand.create(core),
                        "Main command for ServerBooster",
                        List.of("sb")
                );
            });
        } catch (Exception e) {
            // Only Exception is caught here, unlike registerPremiumFeatures, which catches
            // Throwable.
            getLogger().warning("Failed to register Paper Brigadier commands.");
        }
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) { 
        // Uses the Paper overload that takes a Component title; Bukkit requires size to be a
        // multiple of 9 for chest inventories.
        return Bukkit.createInventory(owner, size, title); 
    }

    @Override
    public void setDisplayName(ItemMeta meta, Component name) { 
        // The component setter keeps formatting that a legacy string could not carry.
        meta.displayName(name); 
    }

    @Override
    public void setLore(ItemMeta meta, List<Component> lore) { 
        meta.lore(lore); 
    }

    @Override
    public void setCustomName(Entity entity, Component name) {
        entity.customName(name);
    }

    @Override
    public void onDisable() {
    }
}
