// Stand-in for the Bukkit API's cow.
package org.bukkit.entity;

public interface Cow extends Animals {
}
