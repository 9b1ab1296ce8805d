// Stand-in for the Bukkit API's boat.
package org.bukkit.entity;

public interface Boat extends Vehicle {
}
