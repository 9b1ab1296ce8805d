// Stand-in for the Bukkit API's enchantments: the ones the plug-in and the stand-in use.
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment RIPTIDE = new Enchantment("riptide");

    private final String key;

    private Enchantment(String key) { this.key = key; }

    @Override
    public String toString() { return key; }
}
