// Stand-in for the Bukkit API's pig.
package org.bukkit.entity;

public interface Pig extends Animals, Vehicle {
}
