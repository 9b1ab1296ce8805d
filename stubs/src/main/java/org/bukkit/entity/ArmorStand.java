// Stand-in for the Bukkit API's armour stand, with Paper's ticking switch.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    boolean isTicking();

    void setTicking(boolean ticking);
}
