// Stand-in host: an inventory: slots, a holder, a location and the stacking rules of addItem.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class InventoryImpl extends Thing {
    private final InventoryType type;
    private final ItemStack[] slots;
    private final InventoryHolder holder;
    private final Location location;
    String title;

    public InventoryImpl(InventoryType type, int size, InventoryHolder holder, Location location) {
        this.type = type;
        this.slots = new ItemStack[size];
        this.holder = holder;
        this.location = location;
    }

    public int getSize() { return slots.length; }

    public InventoryType getType() { return type; }

    public ItemStack getItem(int index) { return slots[index]; }

    /**
     * Stores the very stack given, where Bukkit stores a copy, so later changes to it show in the
     * slot.
     */
    public void setItem(int index, ItemStack item) { slots[index] = item; }

    public ItemStack[] getContents() { return slots.clone(); }

    /** A block's inventory has no fixed holder: each call gives a new snapshot of the block. */
    public InventoryHolder getHolder() { return holder != null || location == null ? holder : (InventoryHolder) location.getBlock().getState(); }

    public Location getLocation() { return location == null ? null : location.clone(); }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || slots[i].getType() == Material.AIR) {
                return i;
            }
        }
        return -1;
    }

    public boolean isEmpty() { return Arrays.stream(slots).allMatch(s -> s == null || s.getType() == Material.AIR); }

    public void clear() { Arrays.fill(slots, null); }

    /**
     * Iterates a copy of the slots, where Bukkit's iterator walks the live inventory.
     */
    public Iterator<ItemStack> iterator() { return Arrays.asList(slots.clone()).iterator(); }

    /** Tops up similar stacks, then fills empty slots, 64 a stack; what does not fit comes back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // A null item fails here with a NullPointerException; Bukkit rejects it with an
            // IllegalArgumentException.
            int amount = item.getAmount();
            for (int s = 0; s < slots.length && amount > 0; s++) {
                if (slots[s] != null && slots[s].isSimilar(item) && slots[s].getAmount() < slots[s].getMaxStackSize()) {
                    int moved = Math.min(amount, slots[s].getMaxStackSize() - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int s = firstEmpty(); s >= 0 && amount > 0; s = firstEmpty()) {
                ItemStack placed = item.clone();
                placed.setAmount(Math.min(amount, placed.getMaxStackSize()));
                slots[s] = placed;
                amount -= placed.getAmount();
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public String toString() { return type + "(" + Objects.requireNonNullElse(title, "") + ")"; }
}
