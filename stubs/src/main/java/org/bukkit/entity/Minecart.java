// Stand-in for the Bukkit API's minecart.
package org.bukkit.entity;

public interface Minecart extends Vehicle {
}
