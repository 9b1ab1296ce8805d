// Stand-in for the Bukkit API's observer block data.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

public interface Observer extends Directional {
}
