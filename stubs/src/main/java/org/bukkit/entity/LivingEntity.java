// Stand-in for the Bukkit API's living entity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

public interface LivingEntity extends Damageable {
    Location getEyeLocation();

    boolean isLeashed();

    EntityEquipment getEquipment();

    boolean hasAI();

    void setAI(boolean ai);

    boolean isGliding();

    void setGliding(boolean gliding);
}
