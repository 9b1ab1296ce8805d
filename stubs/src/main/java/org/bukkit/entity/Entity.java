// Stand-in for the Bukkit API's Entity, with Paper's Component custom name.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

/**
 * Unlike Bukkit's Entity, this one is not a CommandSender, so entities other than Player have no
 * sendMessage or permission checks.
 */
public interface Entity extends PersistentDataHolder {
    EntityType getType();

    int getEntityId();

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    void remove();

    boolean isDead();

    boolean isValid();

    String getCustomName();

    void setCustomName(String name);

    Component customName();

    void customName(Component name);

    boolean isCustomNameVisible();

    void setCustomNameVisible(boolean visible);

    Entity getVehicle();

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean isInvulnerable();

    void setInvulnerable(boolean invulnerable);

    int getTicksLived();

    void setTicksLived(int ticks);

    List<Entity> getNearbyEntities(double x, double y, double z);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean isOnGround();

    boolean hasGravity();

    void setGravity(boolean gravity);
}
