// Stand-in for the Bukkit API's damageable entity.
package org.bukkit.entity;

public interface Damageable extends Entity {
    double getHealth();

    void setHealth(double health);

    double getMaxHealth();
}
