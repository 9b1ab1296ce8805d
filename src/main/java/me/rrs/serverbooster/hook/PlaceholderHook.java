/*
 * Answers PlaceholderAPI requests by reading the running core each time a placeholder is resolved:
 * TPS from the platform, the alert count from the alert manager and the emergency flag from the
 * dashboard manager. Nothing is cached here, so every answer reflects the state at the moment of
 * the call.
 */
package me.rrs.serverbooster.hook;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.rrs.serverbooster.BoosterCore;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion answering %sb_tps%, %sb_alerts% and %sb_emergency% from the core.
 */
public class PlaceholderHook extends PlaceholderExpansion {

    private final BoosterCore core;

    public PlaceholderHook(BoosterCore core) {
        this.core = core;
    }

    @Override
    public String getIdentifier() {
        // PlaceholderAPI matches the text before the first underscore, so %sb_tps% reaches
        // onRequest with params "tps".
        return "sb";
    }

    @Override
    public String getAuthor() {
        return core.getPlugin().getName();
    }

    @Override
    public String getVersion() {
        return core.getPlugin().getDescription().getVersion();
    }

    /**
     * Kept registered across PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    /**
     * Unknown names answer null, which PlaceholderAPI leaves untouched in the text.
     */
    @Override
    public String onRequest(OfflinePlayer player, String params) {
        switch (params) {
            case "tps":
                // Only the first element of the TPS array is shown, at two decimals; with TPS
                // 17.5, 18 and 19 the answer is "17.50".
                return String.format("%.2f", core.getPlatform().getTps()[0]);
            case "alerts":
                return String.valueOf(core.getAlertManager().getAlertCount());
            case "emergency":
                // String.valueOf on the boolean gives the text "true" or "false".
                return String.valueOf(core.getDashboardGUIManager().isEmergencyMode());
            default:
                return null;
        }
    }
}
