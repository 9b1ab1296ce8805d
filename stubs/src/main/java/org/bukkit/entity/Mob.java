// Stand-in for the Bukkit API's mob, with Paper's pathfinder.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

public interface Mob extends LivingEntity {
    Pathfinder getPathfinder();

    LivingEntity getTarget();

    void setTarget(LivingEntity target);
}
