// Stand-in for the Bukkit API's RGB colour.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(255, 255, 255);
    public static final Color RED = fromRGB(255, 0, 0);

    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    /**
     * No range check here, unlike Bukkit, which rejects components outside 0 to 255.
     */
    public static Color fromRGB(int red, int green, int blue) { return new Color((red << 16) | (green << 8) | blue); }

    @Override
    public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }

    @Override
    public int hashCode() { return rgb; }
}
