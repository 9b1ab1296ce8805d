// Stand-in for the Bukkit API's horse.
package org.bukkit.entity;

import org.bukkit.inventory.HorseInventory;

public interface Horse extends Tameable, Vehicle {
    HorseInventory getInventory();
}
