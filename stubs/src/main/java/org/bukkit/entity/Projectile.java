// Stand-in for the Bukkit API's projectile.
package org.bukkit.entity;

public interface Projectile extends Entity {
}
