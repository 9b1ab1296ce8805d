// Stand-in for PlaceholderAPI's PlaceholderExpansion (stubs/: PlaceholderAPI is not served here).
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

/**
 * An expansion answers %identifier_params% placeholders; null leaves a placeholder as typed.
 */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /**
     * Whether the expansion stays registered across PlaceholderAPI reloads.
     */
    public boolean persist() {
        return false;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
