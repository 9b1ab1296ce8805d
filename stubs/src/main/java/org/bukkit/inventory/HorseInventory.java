// Stand-in for the Bukkit API's horse inventory.
package org.bukkit.inventory;

public interface HorseInventory extends Inventory {
    ItemStack getSaddle();

    void setSaddle(ItemStack saddle);
}
