// Stand-in for the Bukkit API's Inventory.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

/**
 * Declares only part of Bukkit's Inventory methods.
 */
public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    InventoryType getType();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    int firstEmpty();

    boolean isEmpty();

    void clear();

    InventoryHolder getHolder();

    Location getLocation();
}
