/*
 * Counts activity events for one chunk in windows of a little over a minute, and keeps the highest
 * count seen. getMaxActivity also folds in the window still open, and resetMaxActivity clears the
 * peak without touching that window.
 */
package me.rrs.serverbooster.model;

import org.bukkit.Chunk;
import org.bukkit.util.Vector;

public class ChunkActivityTracker {
    private final Vector chunkOrigin;
    private final String worldName;
    private long lastResetTime;
    private int currentActivity;
    private int maxActivity;

    public ChunkActivityTracker(Chunk chunk) {
        this.chunkOrigin = new Vector(chunk.getBlock(0, 0, 0).getX(), 0, chunk.getBlock(0, 0, 0).getZ());
        this.worldName = chunk.getWorld().getName();
    }

    /**
     * Because lastResetTime starts at zero, the first call opens a window. Example: 40 calls, then
     * one more after 60 s, makes the max 40, restarts the count and leaves it at 1.
     */
    public void recordActivity() {
        // Reset activity counter every minute
        if (System.currentTimeMillis() - lastResetTime > 60_000) {
            if (currentActivity > maxActivity) {
                maxActivity = currentActivity;
            }
            lastResetTime = System.currentTimeMillis();
            currentActivity = 0;
        }

        currentActivity++;
    }

    public int getMaxActivity() {
        if (currentActivity > maxActivity) {
            maxActivity = currentActivity;
        }
        return maxActivity;
    }

    public void resetMaxActivity() {
        this.maxActivity = 0;
    }

    public String getLocationString() {
        return (int) chunkOrigin.getX() + " " +
                (int) chunkOrigin.getY() + " " +
                (int) chunkOrigin.getZ();
    }

    public String getWorldName() {
        return worldName;
    }
}
