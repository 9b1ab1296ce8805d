package me.rrs.serverbooster.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Fetches the latest version of the resource off the main thread. The address comes from
 * general.update-checker-url, with %id% replaced by the resource id; its first line is the
 * version.
 */
public class UpdateChecker {

    private static final String DEFAULT_URL = "https://api.spigotmc.org/legacy/update.php?resource=%id%";

    private final JavaPlugin plugin;
    private final int resourceId;
    private volatile String latestVersion;

    public UpdateChecker(JavaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    /**
     * On success the version is kept for getLatestVersion and handed to the consumer, on the async
     * thread; on failure only a warning is logged and the consumer is not called.
     */
    public void getVersion(Consumer<String> consumer) {
        String address = BoosterCore.getInstance().configMain.getString("general.update-checker-url", DEFAULT_URL)
                .replace("%id%", String.valueOf(resourceId));
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String version = reader.readLine();
                    if (version == null) {
                        throw new IllegalStateException("empty answer from " + address);
                    }
                    latestVersion = version.trim();
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Unable to check for updates: " + e.getMessage());
                return;
            }
            consumer.accept(latestVersion);
        });
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public int getResourceId() {
        return resourceId;
    }
}
