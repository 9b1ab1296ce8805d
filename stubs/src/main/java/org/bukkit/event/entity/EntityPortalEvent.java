// Stand-in for the Bukkit API's entity portal event.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityPortalEvent extends EntityEvent implements Cancellable {
    private final Location from;
    /**
     * Final here; Bukkit's setTo lets handlers change the target.
     */
    private final Location to;

    public EntityPortalEvent(Entity entity, Location from, Location to) {
        super(entity);
        this.from = from;
        this.to = to;
    }

    public Location getFrom() { return from; }

    public Location getTo() { return to; }
}
