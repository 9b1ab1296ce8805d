package me.rrs.serverbooster;

import java.util.List;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Abstracts what differs between Paper and Spigot builds, such as messaging with Components,
 * scheduling and premium-only features.
 */
public interface BoosterPlatform {

    double[] getTps();

    long getSpigotResourceId();

    Logger getLogger();

    void runTask(Runnable r);

    void runTaskAsync(Runnable r);

    void sendMessage(CommandSender sender, Component message);

    /**
     * Shows the welcome dialog to a player.
     * Only called once per installation when the player is OP.
     *
     * @param player the player to show the welcome dialog to
     */
    void showWelcome(Player player);

    boolean isPremium();

    void registerPremiumFeatures(BoosterCore core);

    void registerCommands(BoosterCore core);

    /**
     * Takes Component titles and names so callers need no server-specific text API.
     */
    Inventory createInventory(InventoryHolder holder, int size, Component title);

    void setDisplayName(ItemMeta meta, Component name);

    void setLore(ItemMeta meta, List<Component> lore);

    void setCustomName(Entity entity, Component name);

    /**
     * Called by the bootstrap after the core has shut down.
     */
    void onDisable();

}
