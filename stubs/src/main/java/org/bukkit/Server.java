// Stand-in for the Bukkit API's Server: the members the plug-in and its libraries call.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    boolean getOnlineMode();

    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    List<World> getWorlds();

    World getWorld(String name);

    ConsoleCommandSender getConsoleSender();

    Logger getLogger();

    double[] getTPS();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);

    UnsafeValues getUnsafe();
}
