// Stand-in for the Bukkit API's furnace state.
package org.bukkit.block;

public interface Furnace extends Container {
}
