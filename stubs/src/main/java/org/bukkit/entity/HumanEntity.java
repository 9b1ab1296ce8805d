// Stand-in for the Bukkit API's human entity: inventory, open window and item cooldowns.
package org.bukkit.entity;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
    PlayerInventory getInventory();

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    int getCooldown(Material material);

    void setCooldown(Material material, int ticks);
}
