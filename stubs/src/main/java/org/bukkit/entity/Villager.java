// Stand-in for the Bukkit API's villager.
package org.bukkit.entity;

public interface Villager extends Ageable {
}
