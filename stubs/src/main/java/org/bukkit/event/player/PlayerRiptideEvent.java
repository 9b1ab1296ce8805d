// Stand-in for the Bukkit API's riptide event.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerRiptideEvent extends PlayerEvent {
    private final ItemStack item;

    public PlayerRiptideEvent(Player who, ItemStack item) {
        super(who);
        this.item = item;
    }

    public ItemStack getItem() { return item; }
}
