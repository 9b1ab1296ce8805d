// Stand-in host: a loaded chunk of a world.
package standin;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class ChunkImpl extends Thing {
    private final World world;
    private final int x;
    private final int z;

    ChunkImpl(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }

    public int getZ() { return z; }

    public World getWorld() { return world; }

    public boolean isLoaded() { return world.isChunkLoaded(x, z); }

    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }

    /**
     * No 0–15 check on bx and bz here, unlike CraftBukkit, which throws.
     */
    public Block getBlock(int bx, int y, int bz) { return world.getBlockAt((x << 4) + bx, y, (z << 4) + bz); }

    @Override
    public String toString() { return world.getName() + "[" + x + "," + z + "]"; }
}
