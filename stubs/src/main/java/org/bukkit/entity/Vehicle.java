// Stand-in for the Bukkit API's vehicle.
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
