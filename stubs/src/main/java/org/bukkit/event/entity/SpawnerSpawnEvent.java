// Stand-in for the Bukkit API's spawner spawn event.
package org.bukkit.event.entity;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/**
 * Bukkit's extends EntitySpawnEvent; this one doesn't.
 */
public class SpawnerSpawnEvent extends EntityEvent implements Cancellable {
    private final CreatureSpawner spawner;

    public SpawnerSpawnEvent(Entity spawnee, CreatureSpawner spawner) {
        super(spawnee);
        this.spawner = spawner;
    }

    public CreatureSpawner getSpawner() { return spawner; }
}
