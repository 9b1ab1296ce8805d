// Stand-in for the Bukkit API's player inventory.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getChestplate();

    void setChestplate(ItemStack item);

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    ItemStack getItemInHand();

    void setItemInHand(ItemStack item);
}
