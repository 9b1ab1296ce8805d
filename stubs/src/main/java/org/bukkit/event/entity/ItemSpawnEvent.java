// Stand-in for the Bukkit API's item spawn event.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;

/**
 * Bukkit's extends EntitySpawnEvent; this one doesn't.
 */
public class ItemSpawnEvent extends EntityEvent implements Cancellable {
    public ItemSpawnEvent(Item item) { super(item); }

    @Override
    public Item getEntity() { return (Item) entity; }

    public Location getLocation() { return entity.getLocation(); }
}
