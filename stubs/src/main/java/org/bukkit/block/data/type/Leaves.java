// Stand-in for the Bukkit API's leaves block data.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Leaves extends BlockData {
    boolean isPersistent();

    void setPersistent(boolean persistent);

    int getDistance();

    void setDistance(int distance);
}
