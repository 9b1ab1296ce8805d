// Stand-in for the Bukkit API's World: the members the plug-in calls, and Paper's distance setters.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpawnCategory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    String getName();

    Environment getEnvironment();

    Difficulty getDifficulty();

    Location getSpawnLocation();

    long getFullTime();

    long getGameTime();

    boolean hasStorm();

    void setStorm(boolean storm);

    List<Entity> getEntities();

    List<LivingEntity> getLivingEntities();

    List<Player> getPlayers();

    Collection<Entity> getEntitiesByClasses(Class<?>... classes);

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, Predicate<? super Entity> filter);

    RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<? super Entity> filter);

    Entity spawnEntity(Location location, EntityType type);

    Item dropItem(Location location, ItemStack item);

    Chunk[] getLoadedChunks();

    Chunk getChunkAt(int x, int z);

    boolean isChunkLoaded(int x, int z);

    boolean unloadChunk(int x, int z, boolean save);

    Block getBlockAt(int x, int y, int z);

    void setSpawnLimit(SpawnCategory category, int limit);

    int getSpawnLimit(SpawnCategory category);

    void setTicksPerSpawns(SpawnCategory category, int ticks);

    int getTicksPerSpawns(SpawnCategory category);

    void setSimulationDistance(int distance);

    int getSimulationDistance();

    void setViewDistance(int distance);

    int getViewDistance();

    /**
     * No CUSTOM constant here, unlike Bukkit's World.Environment.
     */
    enum Environment { NORMAL, NETHER, THE_END }
}
