// Stand-in for the Bukkit API's chicken.
package org.bukkit.entity;

public interface Chicken extends Animals {
}
