/*
 * Delivers config messages written in MiniMessage markup to command senders, passing them through
 * the core's platform when a core instance exists and otherwise sending the raw text. Also turns
 * numeric settings that may be written as "low-high" into random values, rolls percentage chances,
 * resolves Bukkit colors from hex codes or constant names, and sets item display names. Every
 * method is static; the two serializer fields are shared by all callers.
 */
package me.rrs.serverbooster.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Color;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ChatUtils {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    private static final LegacyComponentSerializer LEGACY_SERIALIZER = LegacyComponentSerializer.legacyAmpersand();

    public static void send(CommandSender sender, YamlDocument config, String key) {
        String msg = config.getString(key);
        if (msg == null || msg.isEmpty()) return;
        
        BoosterCore core = findCore();
        if (core != null) {
            core.getPlatform().sendMessage(sender, MINI_MESSAGE.deserialize(msg));
        } else {
            // Without a core, the text goes out unparsed, so any MiniMessage tags appear
            // literally.
            sender.sendMessage(msg); // Fallback
        }
    }

    public static void sendFormatted(CommandSender sender, YamlDocument config, String key, String... placeholders) {
        String msg = config.getString(key);
        if (msg == null || msg.isEmpty()) return;
        
        // Placeholders come as target and replacement pairs, so the array length must be even; for
        // example ("{count}", "5") replaces every {count}.
        for (int i = 0; i < placeholders.length; i += 2) {
            msg = msg.replace(placeholders[i], placeholders[i + 1]);
        }

        BoosterCore core = findCore();
        if (core != null) {
            core.getPlatform().sendMessage(sender, MINI_MESSAGE.deserialize(msg));
        } else {
            sender.sendMessage(msg); // Fallback
        }
    }

    private static BoosterCore findCore() {
        return BoosterCore.getInstance();
    }

    public static Component parse(String input) {
        // A null input gives an empty component rather than throwing.
        if (input == null) return Component.empty();
        return MINI_MESSAGE.deserialize(input);
    }

    public static String toLegacy(Component component) {
        return LEGACY_SERIALIZER.serialize(component);
    }

    public static String strip(String input) {
        return MINI_MESSAGE.stripTags(input);
    }

    public static float parseRangeFloat(String string) {
        if (string.contains("-")) {
            String[] parts = string.split("-");
            // For "1.5-3", a random float between 1.5 and 3 is chosen and rounded to two decimals,
            // so 2.3471 becomes 2.35.
            return round(getRandomFloat(Float.parseFloat(parts[0]), Float.parseFloat(parts[1])), 2);
        } else {
            return Float.parseFloat(string);
        }
    }

    public static int parseRangeInt(String string) {
        if (string.contains("-")) {
            String[] parts = string.split("-");
            return getRandomInt(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } else {
            return Integer.parseInt(string);
        }
    }

    public static float round(float value, int scale) {
        // Float.toString gives the short decimal text, so the rounding works on "2.345" rather
        // than the float's longer binary expansion.
        BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
        bigDecimal = bigDecimal.setScale(scale, RoundingMode.HALF_UP);
        return bigDecimal.floatValue();
    }

    public static float getRandomFloat(float low, float high) {
        Random r = new Random();
        return r.nextFloat() * (high - low) + low;
    }

    public static int getRandomInt(int low, int high) {
        Random r = new Random();
        // Both bounds are inclusive: (1, 100) calls nextInt(100), which returns 0 to 99, and then
        // adds 1. If high is below low, the bound is not positive and nextInt throws.
        return r.nextInt((high - low) + 1) + low;
    }

    public static boolean checkChance(int chance) {
        // A chance of 30 succeeds on rolls 1 to 30. Values of 100 or more always pass, and 0 or
        // less never do.
        int random = getRandomInt(1, 100);
        return random <= chance;
    }

    public static Color parseBukkitColor(String input) {
        if (input.startsWith("#")) {
            // A malformed hex string makes decode throw, and that exception is not caught here.
            java.awt.Color c = java.awt.Color.decode(input);
            return Color.fromRGB(c.getRed(), c.getGreen(), c.getBlue());
        } else {
            try {
                // Names are matched against Color's public static fields after upper-casing, so
                // "red" resolves to Color.RED. Unknown names fall back to WHITE.
                return Color.class.getField(input.toUpperCase()).get(null) instanceof Color ? (Color) Color.class.getField(input.toUpperCase()).get(null) : Color.WHITE;
            } catch (Exception e) {
                return Color.WHITE;
            }
        }
    }

    public static ItemStack setDisplayName(ItemStack itemStack, String displayName) {
        ItemMeta itemMeta = itemStack.getItemMeta();
        if (itemMeta != null) {
            BoosterCore core = findCore();
            if (core != null) {
                core.getPlatform().setDisplayName(itemMeta, parse(displayName));
            } else {
                itemMeta.setDisplayName(toLegacy(parse(displayName))); // Fallback
            }
            // The edited meta takes effect only once it is written back to the stack.
            itemStack.setItemMeta(itemMeta);
        }
        return itemStack;
    }
}
