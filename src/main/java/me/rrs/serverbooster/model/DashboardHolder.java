package me.rrs.serverbooster.model;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks a chest as a dashboard and remembers which page it shows; the inventory is set after
 * creation, because the inventory needs its holder first.
 */
public class DashboardHolder implements InventoryHolder {

    private final DashboardPage page;
    private Inventory inventory;

    public DashboardHolder(DashboardPage page) {
        this.page = page;
    }

    public DashboardPage getPage() {
        return page;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
