// Stand-in for the Bukkit API's container block state.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
}
