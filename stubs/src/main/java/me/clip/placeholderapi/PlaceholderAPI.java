// Stand-in for PlaceholderAPI's PlaceholderAPI class and its expansion registry (stubs/: PlaceholderAPI is not served here).
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * Keeps the registered expansions by identifier (lower case; a later registration replaces the
 * earlier) and fills %identifier_params% placeholders from them.
 */
public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    /**
     * Each %identifier_params% whose identifier is registered and whose expansion answers non-null
     * is replaced by the answer; every other text is left as it was.
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase(Locale.ROOT));
            String answer = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(answer == null ? matcher.group() : answer));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Called by PlaceholderExpansion.register(); false when the expansion has no identifier.
     */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        String identifier = expansion.getIdentifier();
        if (identifier == null || identifier.isEmpty()) {
            return false;
        }
        EXPANSIONS.put(identifier.toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    public static Set<String> getRegisteredIdentifiers() {
        return Set.copyOf(EXPANSIONS.keySet());
    }

    /**
     * Empties the registry, for the host between server runs.
     */
    public static void clear() {
        EXPANSIONS.clear();
    }
}
