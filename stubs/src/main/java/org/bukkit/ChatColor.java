// Stand-in for the Bukkit API's legacy colour codes: stripColor removes section-sign codes.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE;

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");

    public static String stripColor(String input) {
        return input == null ? null : CODES.matcher(input).replaceAll("");
    }
}
