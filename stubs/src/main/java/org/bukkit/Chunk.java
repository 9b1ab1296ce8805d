// Stand-in for the Bukkit API's Chunk.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    Entity[] getEntities();

    Block getBlock(int x, int y, int z);

    boolean isLoaded();

    boolean isForceLoaded();

    void setForceLoaded(boolean forced);
}
