// Stand-in for Paper's mob pathfinder: paths found to a target and followed.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public interface Pathfinder {
    PathResult findPath(LivingEntity target);

    boolean moveTo(PathResult path);

    PathResult getCurrentPath();

    interface PathResult {
        Location getFinalPoint();
    }
}
