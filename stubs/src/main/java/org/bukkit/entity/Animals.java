// Stand-in for the Bukkit API's animals.
package org.bukkit.entity;

public interface Animals extends Ageable {
}
