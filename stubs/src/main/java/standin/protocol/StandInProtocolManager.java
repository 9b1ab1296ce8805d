// Stand-in host side of ProtocolLib's packet manager: runs sent packets through the listeners and records what players receive.
package standin.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import org.bukkit.entity.Player;

/**
 * The one packet manager of the host. Listeners run in the order added; what each player finally
 * receives is kept by player id until reset.
 */
public class StandInProtocolManager implements ProtocolManager {

    private static final StandInProtocolManager INSTANCE = new StandInProtocolManager();

    private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UUID, List<PacketContainer>> received = new ConcurrentHashMap<>();

    private StandInProtocolManager() {
    }

    public static StandInProtocolManager get() {
        return INSTANCE;
    }

    /**
     * Drops every listener and every record, for the host between server runs.
     */
    public static void reset() {
        INSTANCE.listeners.clear();
        INSTANCE.received.clear();
    }

    @Override
    public void addPacketListener(PacketListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    /**
     * Every listener of the packet's type sees it, in order, whether or not an earlier one
     * cancelled it; each may replace or cancel it. Unless cancelled at the end, the final packet
     * is recorded as received.
     */
    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet) {
        PacketEvent event = new PacketEvent(packet, receiver);
        for (PacketListener listener : listeners) {
            if (listener.getSendingTypes().contains(packet.getType())) {
                listener.onPacketSending(event);
            }
        }
        if (!event.isCancelled()) {
            received.computeIfAbsent(receiver.getUniqueId(), id -> new CopyOnWriteArrayList<>()).add(event.getPacket());
        }
    }

    /**
     * What the player has received, oldest first; a copy.
     */
    public List<PacketContainer> received(Player player) {
        return new ArrayList<>(received.getOrDefault(player.getUniqueId(), List.of()));
    }
}
