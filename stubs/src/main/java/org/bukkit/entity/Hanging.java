// Stand-in for the Bukkit API's hanging entity.
package org.bukkit.entity;

public interface Hanging extends Entity {
}
