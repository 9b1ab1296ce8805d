/*
 * Caps the age of animals born from breeding or eggs, and of the animals around them, using
 * intervals from the entity limiter manager. For a qualifying spawn, the newborn and every
 * non-tameable animal within 4 blocks go through limitAge. That method shortens a baby's remaining
 * growth time and an adult's breeding wait, and leaves age-locked animals alone.
 */
package me.rrs.serverbooster.listener;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.manager.EntityLimiterManager;

import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class BreedingLimiterListener implements Listener {

    private final BoosterCore plugin;

    public BreedingLimiterListener(BoosterCore plugin) {
        this.plugin = plugin;
        this.plugin.getPlugin().getServer().getPluginManager().registerEvents(this, this.plugin.getPlugin());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        CreatureSpawnEvent.SpawnReason spawnReason = event.getSpawnReason();
        // Only breeding and egg spawns, thrown or dispensed, are handled.
        if (spawnReason != CreatureSpawnEvent.SpawnReason.BREEDING && spawnReason != CreatureSpawnEvent.SpawnReason.EGG && spawnReason != CreatureSpawnEvent.SpawnReason.DISPENSE_EGG) {
            return;
        }

        if (!isAnimals(event.getEntity())) {
            return;
        }

        // 1. Limit new entity
        limitAge((Animals) event.getEntity());

        // 2. Limit nearby animals (breeding partners)
        for (Entity entity : event.getEntity().getNearbyEntities(4.0D, 4.0D, 4.0D)) {
            if (!isAnimals(entity)) {
                continue;
            }
            limitAge((Animals) entity);
        }
    }

    /**
     * Age is negative for babies (ticks until grown) and positive for adults (ticks until they can
     * breed again). With growthInterval 600, a baby at -24000 is raised to -600, while one at -200
     * keeps its age. With breedingInterval 600, an adult at 6000 drops to 600. An interval below 0
     * turns that cap off.
     */
    private void limitAge(Animals animals) {
        if (animals.getAgeLock()) {
            return;
        }

        EntityLimiterManager manager = plugin.getEntityLimiterManager();
        int growthInterval = manager.getGrowthInterval();
        int breedingInterval = manager.getBreedingInterval();

        if (manager.isAgeLimiterEnabled() && growthInterval > -1 && !animals.isAdult()) {
            animals.setAge(Math.max(animals.getAge(), -growthInterval));
        }

        if (manager.isBreedingLimiterEnabled() && breedingInterval > -1 && animals.isAdult()) {
            animals.setAge(Math.min(animals.getAge(), breedingInterval));
        }
    }

    private boolean isAnimals(Entity entity) {
        // Tameable animals are excluded both as the newborn and as nearby partners.
        return (entity instanceof Animals) && !(entity instanceof Tameable);
    }
}
