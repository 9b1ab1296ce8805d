// Stand-in for the Bukkit API's UnsafeValues (Adventure's Bukkit platform reads the data version).
package org.bukkit;

public interface UnsafeValues {
    int getDataVersion();
}
