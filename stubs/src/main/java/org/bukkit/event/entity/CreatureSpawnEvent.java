// Stand-in for the Bukkit API's creature spawn event.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    private final SpawnReason reason;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
        super(entity);
        this.reason = reason;
    }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }

    public Location getLocation() { return entity.getLocation(); }

    public SpawnReason getSpawnReason() { return reason; }

    /**
     * Bukkit's SpawnReason has many more values, such as REINFORCEMENTS.
     */
    public enum SpawnReason { NATURAL, SPAWNER, BREEDING, EGG, DISPENSE_EGG, SPAWNER_EGG, COMMAND, CUSTOM, DEFAULT }
}
