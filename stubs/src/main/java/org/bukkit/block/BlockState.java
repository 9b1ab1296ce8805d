// Stand-in for the Bukkit API's block state: a block's tile data.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {
    Block getBlock();

    Material getType();

    Location getLocation();

    World getWorld();

    boolean update();
}
