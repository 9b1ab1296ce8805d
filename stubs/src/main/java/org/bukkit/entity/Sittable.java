// Stand-in for the Bukkit API's sittable entity.
package org.bukkit.entity;

public interface Sittable {
    boolean isSitting();

    void setSitting(boolean sitting);
}
