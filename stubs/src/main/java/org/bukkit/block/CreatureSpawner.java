// Stand-in for the Bukkit API's spawner state.
package org.bukkit.block;

public interface CreatureSpawner extends BlockState {
    int getSpawnCount();

    void setSpawnCount(int count);

    int getDelay();

    void setDelay(int delay);
}
