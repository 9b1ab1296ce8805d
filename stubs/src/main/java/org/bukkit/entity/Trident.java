// Stand-in for the Bukkit API's thrown trident.
package org.bukkit.entity;

public interface Trident extends Projectile {
}
