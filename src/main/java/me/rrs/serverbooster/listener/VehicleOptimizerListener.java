/*
 * Zeroes the velocity of empty vehicles on each move event when the step is tiny or, if enabled,
 * when the server's TPS is below a configured threshold; loadSettings can be called again to
 * re-read the vehicles section.
 */
package me.rrs.serverbooster.listener;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.util.Vector;

/**
 * Vehicle Optimizer: stops empty vehicles that vibrate or move while the server lags.
 */
public class VehicleOptimizerListener implements Listener {

    private final BoosterCore plugin;
    private boolean enabled;
    private double vibrationThreshold;
    private boolean freezeOnLag;
    private double tpsThreshold;

    public VehicleOptimizerListener(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("vehicles.enabled", true);
        this.vibrationThreshold = plugin.configMain.getDouble("vehicles.vibration-threshold", 0.05);
        this.freezeOnLag = plugin.configMain.getBoolean("vehicles.freeze-on-lag", true);
        this.tpsThreshold = plugin.configMain.getDouble("vehicles.tps-threshold", 17.0);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onVehicleMove(VehicleMoveEvent event) {
        if (!enabled) return;

        Vehicle vehicle = event.getVehicle();

        // No tocar vehículos con pasajeros
        if (!vehicle.getPassengers().isEmpty()) return;

        // Verificar vibración (movimiento muy pequeño)
        double distanceSquared = event.getFrom().distanceSquared(event.getTo());
        // Compares squared lengths to avoid a square root: with the default 0.05 the limit is
        // 0.0025, so a step of 0.03 blocks (0.0009) counts as vibration and the vehicle is
        // stopped.
        if (distanceSquared < (vibrationThreshold * vibrationThreshold)) {
            vehicle.setVelocity(new Vector(0, 0, 0));
            // Returning here stops a vibrating vehicle without the TPS lookup, so the lag freeze
            // below only sees real moves.
            return;
        }

        // Congelar vehículos si el TPS está muy bajo
        if (freezeOnLag && plugin.getLagMonitor().getTps() < tpsThreshold) {
            // Only the velocity is cleared; this event's move is not cancelled, so the vehicle
            // still reaches the event's destination.
            vehicle.setVelocity(new Vector(0, 0, 0));
        }
    }
}
