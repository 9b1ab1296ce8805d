// Stand-in for the Bukkit API's wolf.
package org.bukkit.entity;

public interface Wolf extends Tameable, Sittable {
}
