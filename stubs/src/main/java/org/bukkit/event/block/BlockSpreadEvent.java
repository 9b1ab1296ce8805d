// Stand-in for the Bukkit API's block spread event (fire, grass, vines).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class BlockSpreadEvent extends BlockFormEvent {
    private final Block source;

    public BlockSpreadEvent(Block block, Block source, BlockState newState) {
        super(block, newState);
        this.source = source;
    }

    public Block getSource() { return source; }
}
