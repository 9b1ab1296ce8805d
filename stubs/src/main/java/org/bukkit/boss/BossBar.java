// Stand-in for the Bukkit API's boss bar, as Adventure's Bukkit platform calls it.
package org.bukkit.boss;

import java.util.List;

import org.bukkit.entity.Player;

public interface BossBar {
    void setTitle(String title);

    void setColor(BarColor color);

    void setStyle(BarStyle style);

    void setProgress(double progress);

    void addFlag(BarFlag flag);

    void removeFlag(BarFlag flag);

    void addPlayer(Player player);

    void removePlayer(Player player);

    List<Player> getPlayers();

    void removeAll();

    boolean isVisible();

    void setVisible(boolean visible);
}
