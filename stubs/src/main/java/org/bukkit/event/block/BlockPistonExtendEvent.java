// Stand-in for the Bukkit API's piston extend event.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockPistonExtendEvent extends BlockEvent implements Cancellable {
    public BlockPistonExtendEvent(Block block) { super(block); }
}
