// Stand-in for the Bukkit API's book meta (Adventure's Bukkit platform names it).
package org.bukkit.inventory.meta;

public interface BookMeta extends ItemMeta {
    void setAuthor(String author);

    boolean setTitle(String title);
}
