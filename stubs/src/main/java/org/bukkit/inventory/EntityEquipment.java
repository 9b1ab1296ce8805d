// Stand-in for the Bukkit API's mob equipment.
package org.bukkit.inventory;

public interface EntityEquipment {
    ItemStack[] getArmorContents();

    void setArmorContents(ItemStack[] items);
}
