// Stand-in for the Bukkit API's redstone current change event (not cancellable; the new current can be set).
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockRedstoneEvent extends BlockEvent {
    private int newCurrent;

    public BlockRedstoneEvent(Block block, int oldCurrent, int newCurrent) {
        super(block);
        this.newCurrent = newCurrent;
    }

    public int getNewCurrent() { return newCurrent; }

    public void setNewCurrent(int newCurrent) { this.newCurrent = newCurrent; }
}
