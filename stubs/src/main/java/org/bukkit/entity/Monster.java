// Stand-in for the Bukkit API's hostile mob.
package org.bukkit.entity;

public interface Monster extends Mob {
}
