// Stand-in for the Bukkit API's item meta, with Paper's Component forms of name and lore.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;

/**
 * Not a PersistentDataHolder here, unlike Bukkit's ItemMeta, which is one.
 */
public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    Component displayName();

    void displayName(Component name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasEnchant(Enchantment ench);

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    Map<Enchantment, Integer> getEnchants();

    ItemMeta clone();
}
