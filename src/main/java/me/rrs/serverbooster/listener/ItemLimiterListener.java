/*
 * Gives dropped item entities a logical amount, stored as an integer under the stack_size key,
 * separate from the physical stack amount, so one entity can stand for many items. At spawn, a
 * drop is folded into a similar nearby item if the combined logical total fits maxStackSize,
 * dropped entirely if the area is crowded, and otherwise left with its count saved and a physical
 * amount of 1. Merges are capped at maxStackSize and briefly rate-limited per target. Player and
 * inventory pickups of logical stacks are replaced by adding the full count directly, and any part
 * that does not fit is left on the ground. A nametag shows the count when enabled.
 */
package me.rrs.serverbooster.listener;

import java.util.Map;

import me.rrs.serverbooster.BoosterCore;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Listener for item merging limits and behavior.
 */
public class ItemLimiterListener implements Listener {

    private final BoosterCore plugin;
    /**
     * Cached by loadSettings; config edits take effect only when loadSettings runs again, except
     * merge-radius, which is read on every spawn.
     */
    private boolean enabled;
    private boolean mergeLimitEnabled;
    private int maxStackSize;
    private boolean showStackHolograms;
    private boolean visualStacking;
    private String hologramFormat;
    /**
     * getLogicalAmount falls back to the physical amount when this key is absent.
     */
    private final NamespacedKey stackSizeKey;

    public ItemLimiterListener(BoosterCore plugin) {
        this.plugin = plugin;
        this.stackSizeKey = new NamespacedKey(plugin.getPlugin(), "stack_size");
        // Runs in the constructor so every field is set before the first event arrives.
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("item-merging.enabled", true);
        this.mergeLimitEnabled = plugin.configMain.getBoolean("item-merging.limit-merges", true);
        this.maxStackSize = plugin.configMain.getInt("item-merging.max-stack-size", 64);
        this.showStackHolograms = plugin.configMain.getBoolean("item-merging.show-stack-holograms", true);
        this.visualStacking = plugin.configMain.getBoolean("item-merging.visual-stacking", true);
        this.hologramFormat = plugin.configMain.getString("item-merging.hologram-format", "<gray>x{amount} {name}</gray>");
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onItemSpawn(ItemSpawnEvent event) {
        if (!enabled)
            return;

        Item item = event.getEntity();

        // Blacklisted types skip all handling here, including the density check.
        if (plugin.getEntityLimiterManager().isItemBlacklisted(item.getItemStack().getType()))
            return;

        // 1. Visual stacking into a nearby similar item (uses PDC)
        if (visualStacking) {
            // Used as half-extents of a box, so the default 5.0 searches an 11-block cube around
            // the drop.
            double mergeRadius = plugin.configMain.getDouble("item-merging.merge-radius", 5.0);
            ItemStack spawnedStack = item.getItemStack();
            // Takes the first live similar item in the order the world returns them; isSimilar
            // ignores amount, so only type and meta must match.
            Item nearby = item.getWorld()
                    .getNearbyEntities(item.getLocation(), mergeRadius, mergeRadius, mergeRadius)
                    .stream()
                    .filter(e -> e instanceof Item && e != item && !e.isDead())
                    .map(e -> (Item) e)
                    .filter(i -> i.getItemStack().isSimilar(spawnedStack))
                    .findFirst().orElse(null);

            if (nearby != null) {
                int currentLogical = getLogicalAmount(nearby);
                int spawnedLogical = getLogicalAmount(item);
                int total = currentLogical + spawnedLogical;

                // With max 64, a nearby logical 40 plus a new 20 gives 60, so the nearby item
                // becomes 60 and the new drop never appears; with a new 30, the total of 70 is too
                // large and the drop goes on to the density check.
                if (total <= maxStackSize) {
                    setLogicalAmount(nearby, total);
                    if (showStackHolograms) {
                        updateHologram(nearby, total);
                    }
                    event.setCancelled(true);
                    return;
                }
            }
        }

        // 2. Density Check (Max 20 items in a 4-block radius)
        int radius = 4;
        // Box half-extent 4, so a 9-block cube; more than 20 item entities in it cancels the spawn
        // and the drop is lost.
        long itemCount = item.getWorld().getNearbyEntities(item.getLocation(), radius, radius, radius).stream()
                .filter(e -> e instanceof Item)
                .count();

        if (itemCount > 20) {
            event.setCancelled(true);
            return;
        }

        // If it wasn't merged on spawn, still set initial logical state
        int logicalAmount = getLogicalAmount(item);
        // A drop of 5 stores logical 5 and shows physical 1, so later merges and pickups read the
        // true count from the PDC.
        if (visualStacking && logicalAmount > 1) {
            setLogicalAmount(item, logicalAmount);
            item.getItemStack().setAmount(1);
            if (showStackHolograms) {
                updateHologram(item, logicalAmount);
            }
        } else if (showStackHolograms) {
            // This branch covers logical 1, or visual stacking turned off, where the tag shows the
            // physical amount.
            updateHologram(item, logicalAmount);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onItemMerge(ItemMergeEvent event) {
        // Merges are left untouched unless both the feature and the limit are enabled, except that
        // with visual stacking on the target still takes the source's logical count.
        if (!enabled || !mergeLimitEnabled) {
            if (enabled && visualStacking) {
                int total = getLogicalAmount(event.getTarget()) + getLogicalAmount(event.getEntity());
                setLogicalAmount(event.getTarget(), total);
                if (showStackHolograms) {
                    updateHologram(event.getTarget(), total);
                }
            }
            return;
        }

        Item target = event.getTarget();
        Item source = event.getEntity();

        // Logical amounts are used, so stacks already collapsed to physical 1 are merged by their
        // real counts.
        int targetAmount = getLogicalAmount(target);
        int sourceAmount = getLogicalAmount(source);
        int totalAmount = targetAmount + sourceAmount;

        // For example 50 plus 20 is 70, over 64, so the merge is cancelled and both entities stay
        // apart.
        if (totalAmount > maxStackSize) {
            event.setCancelled(true);
        } else {
            // 1. Skip targets that merged recently (PDC mark)
            NamespacedKey key = new NamespacedKey(plugin.getPlugin(), "merge.blacklist_check");
            if (target.getPersistentDataContainer().has(key, PersistentDataType.BYTE)) {
                event.setCancelled(true);
                return;
            }

            // Mark the target to prevent rapid merging
            target.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

            // Cleanup after five ticks
            plugin.getPlugin().getServer().getScheduler().runTaskLater(plugin.getPlugin(), () -> {
                // The validity check skips targets that were removed or unloaded during the delay.
                if (target.isValid()) target.getPersistentDataContainer().remove(key);
            }, 5L);
            // Allow merging by updating the logical amount (PDC) rather than the physical ItemStack
            if (visualStacking) {
                // Only the target is updated; because the event is not cancelled, the server still
                // removes the source, whose count now lives in the target.
                setLogicalAmount(target, totalAmount);
                target.getItemStack().setAmount(1);
            }
            // The tag shows the combined total even when visual stacking is off.
            if (showStackHolograms) {
                updateHologram(target, totalAmount);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerPickup(EntityPickupItemEvent event) {
        if (!enabled || !visualStacking)
            return;
        if (!(event.getEntity() instanceof Player player))
            return;

        Item item = event.getItem();
        int logicalAmount = getLogicalAmount(item);

        // Logical 1 or less is left to normal pickup.
        if (logicalAmount <= 1)
            return;

        // Cancel default pickup, we handle it virtually
        event.setCancelled(true);

        // The clone carries the ground item's type and meta, with its amount raised to the full
        // logical count.
        ItemStack toGive = item.getItemStack().clone();
        toGive.setAmount(logicalAmount);

        Map<Integer, ItemStack> leftover = player.getInventory().addItem(toGive);

        // addItem returns what did not fit. With logical 100 and room for 70, the remainder is 30,
        // 70 are picked up, and the ground item keeps logical 30.
        int remainingAmount = leftover.values().stream().mapToInt(ItemStack::getAmount).sum();
        int pickedUp = logicalAmount - remainingAmount;

        if (pickedUp > 0) {
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.2f, 2.0f);
        }

        if (remainingAmount == 0) {
            item.remove();
        } else {
            // Keep the remainder on the ground item
            setLogicalAmount(item, remainingAmount);
            if (showStackHolograms) {
                updateHologram(item, remainingAmount);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHopperPickup(InventoryPickupItemEvent event) {
        if (!enabled || !visualStacking)
            return;

        Item item = event.getItem();
        int logicalAmount = getLogicalAmount(item);

        if (logicalAmount <= 1)
            return;

        // Same handling as player pickup but for a receiving inventory, with no sound.
        event.setCancelled(true);

        ItemStack toGive = item.getItemStack().clone();
        toGive.setAmount(logicalAmount);

        // Anything left over stays on the ground entity as its new logical amount.
        Map<Integer, ItemStack> leftover = event.getInventory().addItem(toGive);
        int remainingAmount = leftover.values().stream().mapToInt(ItemStack::getAmount).sum();

        if (remainingAmount == 0) {
            item.remove();
        } else {
            setLogicalAmount(item, remainingAmount);
            if (showStackHolograms) {
                updateHologram(item, remainingAmount);
            }
        }
    }

    private void setLogicalAmount(Item item, int amount) {
        item.getPersistentDataContainer().set(stackSizeKey, PersistentDataType.INTEGER, amount);
    }

    private int getLogicalAmount(Item item) {
        PersistentDataContainer pdc = item.getPersistentDataContainer();
        if (pdc.has(stackSizeKey, PersistentDataType.INTEGER)) {
            // The stored PDC value wins over the physical amount whenever the key exists.
            return pdc.get(stackSizeKey, PersistentDataType.INTEGER);
        }
        return item.getItemStack().getAmount();
    }

    private void updateHologram(Item item, int amount) {
        // The name is always made visible, so every item passed here carries a floating count tag.
        plugin.getPlatform().setCustomName(item, getHologramComponent(item.getItemStack(), amount));
        item.setCustomNameVisible(true);
    }

    private Component getHologramComponent(ItemStack itemStack, int amount) {
        ItemMeta meta = itemStack.getItemMeta();
        String name;
        if (meta != null && meta.hasDisplayName()) {
            name = meta.getDisplayName();
        } else {
            // Without a display name the material constant is shown readably, so STONE_BRICKS
            // becomes "stone bricks".
            name = itemStack.getType().name().toLowerCase().replace("_", " ");
        }
        // The braces become MiniMessage tags filled as unparsed text, so tag-like text in a name
        // is shown literally; the default format gives a gray "x12 stone bricks".
        String format = hologramFormat.replace("{amount}", "<amount>").replace("{name}", "<name>");
        return MiniMessage.miniMessage().deserialize(format,
                Placeholder.unparsed("amount", String.valueOf(amount)),
                Placeholder.unparsed("name", name)
        );
    }
}
