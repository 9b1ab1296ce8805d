// Stand-in for the Bukkit API's inventory click event.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() { return transaction.getPlayer(); }

    public int getRawSlot() { return rawSlot; }

    /** The top inventory for raw slots inside it, the bottom one after it, null outside the window. */
    public Inventory getClickedInventory() {
        if (rawSlot < 0) {
            return null;
        }
        Inventory top = transaction.getTopInventory();
        return rawSlot < top.getSize() ? top : transaction.getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        if (clicked == null) {
            return null;
        }
        int top = transaction.getTopInventory().getSize();
        return clicked.getItem(rawSlot < top ? rawSlot : rawSlot - top);
    }
}
