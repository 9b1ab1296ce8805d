// Stand-in host: an entity of the in-memory server, in a world, with a position, passengers and persistent data.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class EntityImpl extends Thing {
    private static final AtomicInteger IDS = new AtomicInteger();

    protected final EntityType type;
    protected final int id = IDS.incrementAndGet();
    protected final UUID uuid = UUID.randomUUID();
    protected Location location;
    protected boolean dead;
    protected final List<Entity> passengers = new ArrayList<>();
    protected Entity vehicle;
    private final PersistentDataContainer data = new DataContainer();

    public EntityImpl(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
        props.put("AI", true);
        props.put("Gravity", true);
        props.put("Ticking", true);
        props.put("Health", 20.0);
        props.put("MaxHealth", 20.0);
        props.put("Velocity", new Vector(0, 0, 0));
    }

    public EntityType getType() { return type; }

    public int getEntityId() { return id; }

    public UUID getUniqueId() { return uuid; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    /** Like a server, the chunk the entity comes to is loaded. */
    public boolean teleport(Location to) {
        // Unlike Bukkit, it goes ahead for a dead entity or one carrying passengers, leaves it on
        // its vehicle and always returns true.
        Location from = location;
        location = to.clone();
        WorldImpl.of(to.getWorld()).getChunkAt(to.getBlockX() >> 4, to.getBlockZ() >> 4);
        if (from.getWorld() != to.getWorld()) {
            WorldImpl.of(from.getWorld()).entities.remove((Entity) self);
            WorldImpl.of(to.getWorld()).entities.add((Entity) self);
        }
        return true;
    }

    public void remove() {
        dead = true;
        WorldImpl.of(getWorld()).entities.remove((Entity) self);
    }

    public boolean isDead() { return dead; }

    /** A copy, so changing it leaves the entity's velocity as it is. */
    public Vector getVelocity() { return ((Vector) props.get("Velocity")).clone(); }

    /**
     * Checks only removal, where Bukkit also needs the entity alive and its chunk loaded.
     */
    public boolean isValid() { return !dead; }

    public void setCustomName(String name) {
        props.put("CustomName", name);
        shownDataChanged();
    }

    public Component customName() { return Things.fromLegacy((String) props.get("CustomName")); }

    public void customName(Component name) { setCustomName(Things.legacy(name)); }

    /** Tells every player in the world, as the server does with an entity-metadata packet. */
    protected void shownDataChanged() {
        StandInServer server = StandInServer.current();
        if (server == null || !server.protocolLib()) {
            return;
        }
        for (Player player : getWorld().getPlayers()) {
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA);
            packet.getIntegers().write(0, id);
            server.sendPacket(player, packet);
        }
    }

    public Entity getVehicle() { return vehicle; }

    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }

    public boolean addPassenger(Entity passenger) {
        // Unlike Bukkit, it accepts the entity itself and leaves the passenger on any earlier
        // vehicle.
        passengers.add(passenger);
        ((EntityImpl) Thing.of(passenger)).vehicle = (Entity) self;
        return true;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        near.remove((Entity) self);
        return near;
    }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /**
     * Any non-player gets eye height 1.0, not its own as in Bukkit.
     */
    public Location getEyeLocation() { return getLocation().add(0, type == EntityType.PLAYER ? 1.62 : 1.0, 0); }

    public boolean isAdult() { return (int) props.getOrDefault("Age", 0) >= 0; }

    @Override
    public String toString() { return type + "#" + id; }
}
