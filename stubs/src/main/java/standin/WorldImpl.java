// Stand-in host: a world of the in-memory server: entities, chunks loaded on demand, blocks and settings.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.bukkit.Chunk;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class WorldImpl extends Thing {
    private final StandInServer server;
    private final String name;
    private final World.Environment environment;
    final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<String, Chunk> chunks = new LinkedHashMap<>();
    private final Map<String, Block> blocks = new HashMap<>();
    long fullTime;
    long gameTime;
    /** The daylight-cycle game rule: while it is off the full (day) time stands still and the game time runs on. */
    public boolean daylightCycle = true;

    WorldImpl(StandInServer server, String name, World.Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        props.put("Difficulty", Difficulty.NORMAL);
        props.put("SimulationDistance", 10);
        props.put("ViewDistance", 10);
    }

    static WorldImpl of(World world) { return Thing.of(world); }

    public String getName() { return name; }

    public World.Environment getEnvironment() { return environment; }

    /**
     * The spawn point is fixed here at 0.5, 64, 0.5 in every world, unlike Bukkit, which gives the
     * world's own spawn point.
     */
    public Location getSpawnLocation() { return new Location((World) self, 0.5, 64, 0.5); }

    public long getFullTime() { return fullTime; }

    public long getGameTime() { return gameTime; }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public List<LivingEntity> getLivingEntities() {
        return entities.stream().filter(e -> e instanceof LivingEntity).map(e -> (LivingEntity) e).toList();
    }

    public List<Player> getPlayers() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public Collection<Entity> getEntitiesByClasses(Class<?>... classes) {
        return entities.stream().filter(e -> Arrays.stream(classes).anyMatch(c -> c.isInstance(e))).toList();
    }

    public Collection<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        return getNearbyEntities(at, x, y, z, e -> true);
    }

    /** Entities whose position lies in the box of the given half-sizes around the location. */
    public Collection<Entity> getNearbyEntities(Location at, double x, double y, double z, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            // Only the entity's position is tested here, unlike Bukkit, which takes an entity
            // whose bounding box overlaps the search box.
            if (Math.abs(l.getX() - at.getX()) <= x && Math.abs(l.getY() - at.getY()) <= y && Math.abs(l.getZ() - at.getZ()) <= z && filter.test(e)) {
                found.add(e);
            }
        }
        return found;
    }

    /**
     * The nearest entity that passes the filter and whose box (0.6 wide, 1.8 high, widened on every
     * side by the ray size) the ray meets within reach; a ray that starts inside a box meets it at once.
     */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<? super Entity> filter) {
        double[] from = {start.getX(), start.getY(), start.getZ()};
        double[] dir = {direction.getX(), direction.getY(), direction.getZ()};
        double length = direction.length();
        Entity best = null;
        double bestEnter = Double.MAX_VALUE;
        for (Entity e : entities) {
            Location l = e.getLocation();
            // One fixed box serves every entity type here, unlike Bukkit, which uses each entity's
            // own bounding box.
            double[] min = {l.getX() - 0.3 - raySize, l.getY() - raySize, l.getZ() - 0.3 - raySize};
            double[] max = {l.getX() + 0.3 + raySize, l.getY() + 1.8 + raySize, l.getZ() + 0.3 + raySize};
            double enter = 0;
            double exit = maxDistance;
            for (int axis = 0; axis < 3; axis++) {
                double d = dir[axis] / length;
                if (d == 0) {
                    exit = from[axis] < min[axis] || from[axis] > max[axis] ? -1 : exit;
                } else {
                    double t1 = (min[axis] - from[axis]) / d;
                    double t2 = (max[axis] - from[axis]) / d;
                    enter = Math.max(enter, Math.min(t1, t2));
                    exit = Math.min(exit, Math.max(t1, t2));
                }
            }
            if (enter <= exit && enter < bestEnter && filter.test(e)) {
                best = e;
                bestEnter = enter;
            }
        }
        return best == null ? null : new RayTraceResult(best);
    }

    /** Adds an entity without any event. */
    public Entity add(EntityType type, Location at) {
        Entity entity = make(type, at);
        entities.add(entity);
        return entity;
    }

    /** An entity not yet in the world, as during its spawn event. */
    private Entity make(EntityType type, Location at) {
        getChunkAt(at.getBlockX() >> 4, at.getBlockZ() >> 4);
        EntityImpl impl = new EntityImpl(type, at);
        Entity entity = impl.proxy(type.getEntityClass());
        if (entity instanceof LivingEntity) {
            impl.put("Equipment", new Thing().proxy(EntityEquipment.class));
        }
        if (entity instanceof Mob mob) {
            impl.put("Pathfinder", new PathfinderImpl(mob));
        }
        if (entity instanceof Horse) {
            impl.put("Inventory", new InventoryImpl(InventoryType.CHEST, 2, null, null).proxy(HorseInventory.class));
        }
        if (entity instanceof HopperMinecart cart) {
            impl.put("Inventory", new InventoryImpl(InventoryType.HOPPER, 5, cart, null).proxy(Inventory.class));
        }
        return entity;
    }

    /** Spawns as a command does: a living entity fires a creature spawn event, then joins the world unless cancelled or removed. */
    public Entity spawnEntity(Location at, EntityType type) {
        return spawn(at, type, CreatureSpawnEvent.SpawnReason.CUSTOM);
    }

    public Entity spawn(Location at, EntityType type, CreatureSpawnEvent.SpawnReason reason) {
        Entity entity = make(type, at);
        if (entity instanceof LivingEntity living) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(living, reason);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                entity.remove();
            }
        }
        if (!entity.isDead()) {
            entities.add(entity);
        }
        return entity;
    }

    /** Drops an item entity, firing the item spawn event before it joins the world; a cancelled drop is removed. */
    public Item dropItem(Location at, ItemStack stack) {
        Item item = (Item) make(EntityType.ITEM, at);
        item.setItemStack(stack);
        ItemSpawnEvent event = new ItemSpawnEvent(item);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            item.remove();
        } else {
            entities.add(item);
        }
        return item;
    }

    public Chunk[] getLoadedChunks() {
        return chunks.values().toArray(new Chunk[0]);
    }

    /** Loads the chunk first when it is not loaded, firing the chunk load event. */
    public synchronized Chunk getChunkAt(int x, int z) {
        String key = x + "," + z;
        Chunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new ChunkImpl((World) self, x, z).proxy(Chunk.class);
            chunks.put(key, chunk);
            server.getPluginManager().callEvent(new ChunkLoadEvent(chunk, false));
        }
        return chunk;
    }

    public synchronized boolean isChunkLoaded(int x, int z) { return chunks.containsKey(x + "," + z); }

    public synchronized boolean unloadChunk(int x, int z, boolean save) {
        // The save flag is ignored here, since nothing is ever written, whereas Bukkit saves the
        // chunk when the flag is true.
        Chunk chunk = chunks.get(x + "," + z);
        if (chunk == null || chunk.isForceLoaded()) {
            return false;
        }
        // Like a server, a chunk within the view distance of a player stays loaded.
        int view = (int) props.get("ViewDistance");
        for (Player player : getPlayers()) {
            Location at = player.getLocation();
            if (Math.abs((at.getBlockX() >> 4) - x) <= view && Math.abs((at.getBlockZ() >> 4) - z) <= view) {
                return false;
            }
        }
        chunks.remove(x + "," + z);
        server.getPluginManager().callEvent(new ChunkUnloadEvent(chunk));
        return true;
    }

    public synchronized Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new BlockImpl((World) self, x, y, z).proxy(Block.class));
    }

    @Override
    public String toString() { return name; }
}
