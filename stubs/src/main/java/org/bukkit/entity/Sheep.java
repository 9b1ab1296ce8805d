// Stand-in for the Bukkit API's sheep.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Sheep extends Animals {
    DyeColor getColor();

    void setColor(DyeColor color);
}
