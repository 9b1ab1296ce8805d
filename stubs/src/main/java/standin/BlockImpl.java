// Stand-in host: a block of a world with its type, block data and (for tile blocks) tile data read through snapshots.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.block.data.type.Observer;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class BlockImpl extends Thing {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private BlockData data;
    private Map<String, Object> stateData;

    BlockImpl(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        setType(Material.AIR);
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public World getWorld() { return world; }

    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }

    public Location getLocation() { return new Location(world, x, y, z); }

    public Material getType() { return type; }

    /** A new type brings fresh block data and, for tile blocks, a fresh state. */
    public void setType(Material material) {
        type = material;
        Thing d = new Thing();
        d.put("Material", material);
        if (Tag.LEAVES.isTagged(material)) {
            d.put("Distance", 7);
            data = d.proxy(Leaves.class);
        } else if (material == Material.OBSERVER) {
            d.put("Facing", BlockFace.NORTH);
            data = d.proxy(Observer.class);
        } else {
            data = d.proxy(BlockData.class);
        }
        stateData = null;
    }

    public BlockData getBlockData() { return data; }

    public void setBlockData(BlockData value) { data = value; }

    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }

    /**
     * A snapshot of the block's tile data, as on a server: changes to it reach the block only through
     * update(). A container's inventory is the block's own, shared by every snapshot.
     */
    public BlockState getState() {
        if (stateData == null) {
            stateData = new HashMap<>();
            stateData.put("Block", self);
            stateData.put("Type", type);
            stateData.put("World", world);
            switch (type) {
                case HOPPER -> inventory(InventoryType.HOPPER, 5);
                case FURNACE -> inventory(InventoryType.FURNACE, 3);
                case DROPPER -> inventory(InventoryType.DROPPER, 9);
                case DISPENSER -> inventory(InventoryType.DISPENSER, 9);
                case CHEST -> inventory(InventoryType.CHEST, 27);
                case SPAWNER -> {
                    stateData.put("SpawnCount", 4);
                    stateData.put("Delay", 200);
                }
                default -> { }
            }
        }
        Thing s = new Thing() {
            // A new Location on each call, so a caller's add() leaves the state where it is.
            public Location getLocation() { return BlockImpl.this.getLocation(); }

            public boolean update() {
                stateData.putAll(props);
                return true;
            }
        };
        s.props.putAll(stateData);
        return s.proxy(switch (type) {
            case HOPPER -> Hopper.class;
            case FURNACE -> Furnace.class;
            case DROPPER, DISPENSER, CHEST -> Container.class;
            case SPAWNER -> CreatureSpawner.class;
            default -> BlockState.class;
        });
    }

    /** The block's inventory, whose holder is a new snapshot of the block each time it is asked for. */
    private void inventory(InventoryType invType, int size) {
        stateData.put("Inventory", new InventoryImpl(invType, size, null, getLocation()).proxy(Inventory.class));
    }

    /**
     * One spawn of a spawner, as a server runs it: once its delay has run down to 0 the spawn event
     * fires with a snapshot, and a spawn that goes ahead starts the delay again from the minimum of
     * 200 (a server draws it between the spawner's minimum and maximum). Returns whether it went ahead.
     */
    public boolean spawnerSpawns() {
        getState();
        stateData.put("Delay", 0);
        SpawnerSpawnEvent event = new SpawnerSpawnEvent(null, (CreatureSpawner) getState());
        StandInServer.current().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            stateData.put("Delay", 200);
        }
        return !event.isCancelled();
    }

    public boolean breakNaturally() {
        setType(Material.AIR);
        return true;
    }

    @Override
    public String toString() { return type + "@" + world.getName() + "[" + x + "," + y + "," + z + "]"; }
}
