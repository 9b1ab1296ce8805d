// Stand-in for the Bukkit API's ageable mob.
package org.bukkit.entity;

public interface Ageable extends Mob {
    int getAge();

    void setAge(int age);

    boolean isAdult();

    boolean getAgeLock();

    void setAgeLock(boolean lock);
}
