// Stand-in host: small shared helpers for item meta, text and block data.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public final class Things {
    private Things() {
    }

    public static String plain(Component c) { return c == null ? null : PlainTextComponentSerializer.plainText().serialize(c); }

    static String legacy(Component c) { return c == null ? null : LegacyComponentSerializer.legacySection().serialize(c); }

    static Component fromLegacy(String s) { return s == null ? null : LegacyComponentSerializer.legacySection().deserialize(s); }

    public static ItemMeta newMeta() { return new Meta().proxy(ItemMeta.class); }

    /** What makes two metas alike: name, lore and enchantments. */
    public static String describe(ItemMeta meta) {
        return meta == null ? "" : meta.displayName() + "|" + meta.lore() + "|" + meta.getEnchants();
    }

    /**
     * Item meta: the display name and lore are kept as Components, so Paper's Component setters and
     * Spigot's legacy-string setters read the same data.
     */
    public static class Meta extends Thing {
        private Component name;
        private List<Component> lore;
        private final Map<Enchantment, Integer> enchants = new HashMap<>();

        public boolean hasDisplayName() { return name != null; }

        public String getDisplayName() { return legacy(name); }

        public void setDisplayName(String value) { name = fromLegacy(value); }

        public Component displayName() { return name; }

        public void displayName(Component value) { name = value; }

        public boolean hasLore() { return lore != null && !lore.isEmpty(); }

        public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore.stream().map(Things::legacy).toList()); }

        public void setLore(List<String> value) { lore = value == null ? null : new ArrayList<>(value.stream().map(Things::fromLegacy).toList()); }

        public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }

        public void lore(List<? extends Component> value) { lore = value == null ? null : new ArrayList<>(value); }

        public boolean hasEnchant(Enchantment ench) { return enchants.containsKey(ench); }

        public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            // ignoreLevelRestriction is ignored, so any level is stored, unlike Bukkit, which
            // refuses a level above the enchantment's maximum unless that flag is set; re-adding a
            // present enchantment at a new level also gives false here, where Bukkit reports true
            // because the meta changed.
            return enchants.put(ench, level) == null;
        }

        public Map<Enchantment, Integer> getEnchants() { return new HashMap<>(enchants); }

        public ItemMeta clone() {
            Meta copy = new Meta();
            copy.name = name;
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants.putAll(enchants);
            return copy.proxy(ItemMeta.class);
        }
    }
}
