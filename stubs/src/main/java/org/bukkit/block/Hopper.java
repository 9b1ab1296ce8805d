// Stand-in for the Bukkit API's hopper state, with Paper's transfer cooldown.
package org.bukkit.block;

public interface Hopper extends Container {
    int getTransferCooldown();

    void setTransferCooldown(int cooldown);
}
