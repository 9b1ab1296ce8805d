// Stand-in for the Bukkit API's block ignite event.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockIgniteEvent extends BlockEvent implements Cancellable {
    private final IgniteCause cause;

    public BlockIgniteEvent(Block block, IgniteCause cause) {
        super(block);
        this.cause = cause;
    }

    public IgniteCause getCause() { return cause; }

    /**
     * Bukkit's enum also has EXPLOSION and ARROW.
     */
    public enum IgniteCause { LAVA, FLINT_AND_STEEL, SPREAD, LIGHTNING, FIREBALL }
}
