// Stand-in for the Bukkit API's tameable animal.
package org.bukkit.entity;

public interface Tameable extends Animals {
    boolean isTamed();

    void setTamed(boolean tamed);
}
