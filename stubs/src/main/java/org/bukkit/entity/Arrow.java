// Stand-in for the Bukkit API's arrow.
package org.bukkit.entity;

public interface Arrow extends Projectile {
}
