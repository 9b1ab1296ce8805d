// Stand-in for the Bukkit API's firework rocket.
package org.bukkit.entity;

public interface Firework extends Projectile {
}
