// Stand-in for the Bukkit API's OfflinePlayer.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOp();

    boolean isOnline();
}
