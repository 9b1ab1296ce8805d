// Stand-in for the Bukkit API's inventory holder.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
