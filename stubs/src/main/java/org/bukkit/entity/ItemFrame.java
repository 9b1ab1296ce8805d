// Stand-in for the Bukkit API's item frame, with the ticking switch the stand-in gives.
package org.bukkit.entity;

public interface ItemFrame extends Hanging {
    boolean isTicking();

    void setTicking(boolean ticking);
}
