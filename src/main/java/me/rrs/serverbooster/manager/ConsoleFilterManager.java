/*
 * Hides console log records whose raw message fully matches any configured regular expression, by
 * installing itself as the filter of the Bukkit logger and the global JDK logger. loadSettings
 * compiles the patterns, start installs the filter when enabled, and stop takes it off again.
 */
package me.rrs.serverbooster.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.Bukkit;

public class ConsoleFilterManager implements Filter {

    private final BoosterCore plugin;
    private boolean enabled;
    private final List<Pattern> filterPatterns = new ArrayList<>();

    public ConsoleFilterManager(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("console-filter.enabled", true);
        // Clearing first lets a reload replace the old patterns; each is case-insensitive, and one
        // that fails to compile is logged and skipped rather than stopping the load.
        filterPatterns.clear();

        List<String> rawFilters = plugin.configMain.getStringList("console-filter.filters");
        if (rawFilters != null) {
            for (String raw : rawFilters) {
                try {
                    filterPatterns.add(Pattern.compile(raw, Pattern.CASE_INSENSITIVE));
                } catch (Exception e) {
                    plugin.getPlatform().getLogger().warning("Invalid regex filter in config: " + raw);
                }
            }
        }
    }

    public void start() {
        if (!enabled) return;

        // Assign filter to global loggers
        Bukkit.getLogger().setFilter(this);
        // setFilter replaces any filter already set on these loggers.
        Logger.getGlobal().setFilter(this);
    }

    public void stop() {
        // Removes the filter only where it is still this instance, leaving any filter set since by
        // other code in place.
        if (Bukkit.getLogger().getFilter() == this) {
            Bukkit.getLogger().setFilter(null);
        }
        if (Logger.getGlobal().getFilter() == this) {
            Logger.getGlobal().setFilter(null);
        }
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        // Because enabled is checked on every record, a reload that turns it off lets everything
        // through even while the filter stays installed.
        if (!enabled || record == null || record.getMessage() == null) {
            return true; // Allow if disabled or invalid
        }

        String message = record.getMessage();

        for (Pattern pattern : filterPatterns) {
            // matches() needs the whole message to match, so a pattern "Can't keep up" hides only
            // that exact text, while ".*Can't keep up.*" hides any message containing it;
            // getMessage is the raw text before parameters are filled in.
            if (pattern.matcher(message).matches()) {
                // Return false to block the message from appearing in the console
                return false;
            }
        }

        // Return true to allow messages that match no filter
        return true;
    }
}
