package me.rrs.serverbooster.util;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Centralized location-based utilities.
 */
public class LocationUtils {

    /**
     * Returns the chunk vector (x >> 4, z >> 4) from a location.
     * @param location The location.
     * @return The chunk vector.
     */
    public static Vector getChunkVector(Location location) {
        return new Vector(location.getBlockX() >> 4, 0, location.getBlockZ() >> 4);
    }
}
