// Stand-in for the Bukkit API's piston retract event.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockPistonRetractEvent extends BlockEvent implements Cancellable {
    public BlockPistonRetractEvent(Block block) { super(block); }
}
