// Stand-in host: a player; op means every permission, and what the player is sent is printed and kept.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class PlayerImpl extends EntityImpl {
    private final StandInServer server;
    private final String name;
    private final PlayerInventory inventory;
    private InventoryView view;
    public final List<String> received = new ArrayList<>();
    final java.util.Set<String> chunksSent = new java.util.HashSet<>();

    PlayerImpl(StandInServer server, String name, boolean op, Location location) {
        super(EntityType.PLAYER, location);
        this.server = server;
        this.name = name;
        props.put("Op", op);
        props.put("Online", true);
        inventory = new InventoryImpl(org.bukkit.event.inventory.InventoryType.PLAYER, 41, null, null).proxy(PlayerInventory.class);
    }

    public String getName() { return name; }

    public String getDisplayName() { return name; }

    /**
     * Op alone decides every permission, where Bukkit also applies each permission's default for
     * ops and non-ops.
     */
    public boolean hasPermission(String permission) { return (boolean) props.get("Op"); }

    /**
     * Also just the op flag, not whether the permission is explicitly set as in Bukkit.
     */
    public boolean isPermissionSet(String permission) { return (boolean) props.get("Op"); }

    public void sendMessage(String message) { receive(ChatColor.stripColor(message)); }

    public void sendMessage(Component message) { receive(Things.plain(message)); }

    public void showDialog(DialogLike dialog) { receive(dialog.toString()); }

    private void receive(String text) {
        for (String line : text.split("\n", -1)) {
            received.add(line);
            server.print("[" + name + "] " + line);
        }
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        props.put("LastSound", sound);
    }

    public PlayerInventory getInventory() { return inventory; }

    public InventoryView getOpenInventory() {
        return view != null ? view : view(inventory);
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = view(top);
        return view;
    }

    public void closeInventory() {
        if (view != null) {
            InventoryView old = view;
            view = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(old));
        }
    }

    private InventoryView view(Inventory top) {
        Thing v = new Thing();
        v.put("TopInventory", top);
        v.put("BottomInventory", inventory);
        v.put("Player", (HumanEntity) self);
        return v.proxy(InventoryView.class);
    }

    @Override
    public boolean teleport(Location to) {
        Location from = getLocation();
        PlayerTeleportEvent event = new PlayerTeleportEvent((Player) self, from, to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        // Goes to the original target even if a listener changed the event's destination, unlike
        // Bukkit, which uses the event's getTo().
        super.teleport(to);
        server.sendChunksAround((Player) self);
        return true;
    }

    /** Sends a chunk packet, as the server does for each chunk a player comes to see. */
    void sendChunk(int x, int z) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.MAP_CHUNK);
        packet.getIntegers().write(0, x);
        packet.getIntegers().write(1, z);
        server.sendPacket((Player) self, packet);
    }

    @Override
    public String toString() { return name; }
}
