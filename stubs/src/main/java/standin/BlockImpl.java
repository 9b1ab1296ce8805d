// Stand-in host: a block of a world with its type, block data and (for tile blocks) a live state.
package standin;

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
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class BlockImpl extends Thing {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private BlockData data;
    private BlockState state;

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
        state = null;
    }

    public BlockData getBlockData() { return data; }

    public void setBlockData(BlockData value) { data = value; }

    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }

    public BlockState getState() {
        if (state == null) {
            Thing s = new Thing() {
                // A new Location on each call, so a caller's add() leaves the state where it is.
                public Location getLocation() { return BlockImpl.this.getLocation(); }
            };
            s.put("Block", self);
            s.put("Type", type);
            s.put("World", world);
            state = switch (type) {
                case HOPPER -> container(s, Hopper.class, InventoryType.HOPPER, 5);
                case FURNACE -> container(s, Furnace.class, InventoryType.FURNACE, 3);
                case DROPPER -> container(s, Container.class, InventoryType.DROPPER, 9);
                case DISPENSER -> container(s, Container.class, InventoryType.DISPENSER, 9);
                case CHEST -> container(s, Container.class, InventoryType.CHEST, 27);
                case SPAWNER -> {
                    s.put("SpawnCount", 4);
                    s.put("Delay", 200);
                    yield s.proxy(CreatureSpawner.class);
                }
                default -> s.proxy(BlockState.class);
            };
        }
        return state;
    }

    private BlockState container(Thing s, Class<?> kind, InventoryType invType, int size) {
        BlockState made = s.proxy(kind);
        s.put("Inventory", new InventoryImpl(invType, size, (org.bukkit.inventory.InventoryHolder) made, getLocation()).proxy(Inventory.class));
        return made;
    }

    public boolean breakNaturally() {
        setType(Material.AIR);
        return true;
    }

    @Override
    public String toString() { return type + "@" + world.getName() + "[" + x + "," + y + "," + z + "]"; }
}
