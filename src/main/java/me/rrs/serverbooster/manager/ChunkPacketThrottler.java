/*
 * Throttles chunk data packets sent to players by holding them in per-player queues and releasing
 * a fixed number per interval from an async timer. start hooks a ChunkPacketListener for map-chunk
 * packets and registers this class's events; the queue map, the per-tick packet cache and the set
 * of sent chunk keys are shared with that listener through the getters. A player's quit, teleport,
 * respawn or death drops that player's queue, and stop unhooks the packet listener.
 */
package me.rrs.serverbooster.manager;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;
import me.rrs.serverbooster.listener.ChunkPacketListener;
import me.rrs.serverbooster.model.ChunkPacketData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.server.PluginDisableEvent;

public class ChunkPacketThrottler implements Listener {

    private final BoosterCore plugin;

    private ProtocolManager protocolManager;
    /**
     * Weak keys let a player who has gone offline drop out of the map without an explicit remove.
     * Synchronized, as the async timer reads it while main-thread events and the packet listener
     * change it.
     */
    private final Map<Player, ConcurrentLinkedQueue<ChunkPacketData>> packetQueueMap;
    /**
     * Holds the key of each chunk passed to sendPacket; this class adds entries and never removes
     * them.
     */
    private final Set<String> sentChunkKeys;
    private final Map<String, PacketContainer> packetCache; // Caché de contenedores de paquetes por chunk
    private PacketListener packetListener;

    private int throttleInterval;
    private int packetsPerInterval;
    private int maxQueuedPackets;
    private float tpsThreshold;
    private float pingThreshold;
    private boolean debugEnabled;
    private HashSet<String> targetWorlds;

    public ChunkPacketThrottler(BoosterCore plugin) {
        this.plugin = plugin;
        this.packetQueueMap = Collections.synchronizedMap(new WeakHashMap<>());
        this.sentChunkKeys = ConcurrentHashMap.newKeySet();
        this.packetCache = new ConcurrentHashMap<>();

        // Without ProtocolLib the manager stays null and start returns at once, so nothing is
        // hooked, queued or sent.
        if (Bukkit.getPluginManager().isPluginEnabled("ProtocolLib")) {
            this.protocolManager = ProtocolLibrary.getProtocolManager();
        }

        loadSettings();
    }

    public void loadSettings() {
        YamlDocument config = plugin.configMain;

        this.throttleInterval = config.getInt("chunks.packet-throttler.interval-ticks", 5);
        this.packetsPerInterval = config.getInt("chunks.packet-throttler.packets-per-interval", 6);
        this.maxQueuedPackets = config.getInt("chunks.packet-throttler.max-queued-packets", 48);

        // Defaults apply when the keys are missing; the values are narrowed to float for the
        // getters.
        this.tpsThreshold = config.getOptionalDouble("thresholds.low-tps").orElse(18.5d).floatValue();
        this.pingThreshold = config.getOptionalDouble("thresholds.high-ping").orElse(250.0d).floatValue();
        this.debugEnabled = config.getBoolean("general.debug", false);

        this.targetWorlds = new HashSet<>(config.getStringList("chunks.packet-throttler.worlds"));
    }

    public void start() {
        // Needs both ProtocolLib and the enabled flag; events are registered only here, so the
        // quit, teleport, respawn and death handlers stay inactive until start succeeds.
        if (protocolManager == null) return;
        if (!plugin.configMain.getBoolean("chunks.packet-throttler.enabled", true)) return;

        Bukkit.getPluginManager().registerEvents(this, plugin.getPlugin());

        packetListener = new ChunkPacketListener(this, plugin, PacketType.Play.Server.MAP_CHUNK);
        protocolManager.addPacketListener(packetListener);

        // Motor asíncrono principal de envío
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin.getPlugin(), () -> {
            if (packetQueueMap.isEmpty()) return;

            // Each of the packetsPerInterval rounds takes at most one packet from each player, so
            // players are served in turn: with the defaults of 6 packets every 5 ticks a player
            // gets up to 6 chunks per 5 ticks, about 24 a second at 20 TPS. packetsPerInterval is
            // re-read on every run, but the interval is fixed when start runs.
            for (int i = 0; i < packetsPerInterval; i++) {
                // Iterates a snapshot of the keys, as the map may change on other threads; a
                // player removed meanwhile yields a null queue, which is skipped.
                for (Player player : packetQueueMap.keySet().toArray(new Player[0])) {
                    ConcurrentLinkedQueue<ChunkPacketData> queue = packetQueueMap.get(player);

                    if (queue != null && !queue.isEmpty()) {
                        ChunkPacketData packetData = queue.poll();
                        if (packetData != null) {
                            sendPacket(packetData, player);
                        }
                    }
                }
            }
        }, throttleInterval, throttleInterval);

        // Limpieza de la caché de chunks cada tick: a cached packet is shared only by sends of
        // the same tick, and is not reused once a later tick may have changed the chunk's blocks
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin.getPlugin(), packetCache::clear, 1L, 1L);
    }

    public void stop() {
        // Only the packet listener is removed here; queued packets stay in the map.
        if (packetListener != null && protocolManager != null) {
            protocolManager.removePacketListener(packetListener);
        }
    }

    /**
     * Envía el paquete al jugador y lo registra.
     * @param packetData Datos del paquete.
     * @param player Jugador destino.
     */
    public void sendPacket(ChunkPacketData packetData, Player player) {
        // A player who went offline after being queued gets nothing, and the chunk is not recorded
        // as sent.
        if (player == null || !player.isOnline()) return;

        // The key is recorded before the send is tried, so it stays in the set whether or not the
        // send succeeds.
        sentChunkKeys.add(packetData.getChunkKey());

        try {
            protocolManager.sendServerPacket(player, packetData.getPacketContainer());
        } catch (Exception e) {
        }
    }

    /**
     * Each of these handlers drops the player's whole pending queue, so chunks queued before the
     * quit, teleport, respawn or death are never sent by the timer.
     */
    @EventHandler private void onQuit(PlayerQuitEvent event) { packetQueueMap.remove(event.getPlayer()); }
    @EventHandler private void onTeleport(PlayerTeleportEvent event) { packetQueueMap.remove(event.getPlayer()); }
    @EventHandler private void onRespawn(PlayerRespawnEvent event) { packetQueueMap.remove(event.getPlayer()); }
    @EventHandler private void onDeath(PlayerDeathEvent event) { packetQueueMap.remove(event.getEntity()); }

    @EventHandler
    private void onPluginDisable(PluginDisableEvent event) {
        // Matches by name, so stop runs when this plugin itself is disabled, not when other
        // plugins are.
        if (event.getPlugin().getName().equals(plugin.getPlugin().getName())) {
            stop();
        }
    }

    // Getters
    public float getTpsThreshold() { return tpsThreshold; }
    public float getPingThreshold() { return pingThreshold; }
    public HashSet<String> getTargetWorlds() { return targetWorlds; }
    public int getMaxQueuedPackets() { return maxQueuedPackets; }
    public boolean isDebugEnabled() { return debugEnabled; }
    public Set<String> getSentChunkKeys() { return sentChunkKeys; }
    /**
     * Returns the live synchronized map rather than a copy; changes made through it are seen by
     * the send timer.
     */
    public Map<Player, ConcurrentLinkedQueue<ChunkPacketData>> getPacketQueueMap() { return packetQueueMap; }
    public Map<String, PacketContainer> getPacketCache() { return packetCache; }
}
