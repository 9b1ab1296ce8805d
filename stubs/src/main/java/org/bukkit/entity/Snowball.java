// Stand-in for the Bukkit API's snowball.
package org.bukkit.entity;

public interface Snowball extends Projectile {
}
