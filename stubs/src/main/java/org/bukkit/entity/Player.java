// Stand-in for the Bukkit API's Player, with Paper's additions the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    @Override
    String getName();

    String getDisplayName();

    void setOp(boolean op);

    int getPing();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);

    void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);

    void stopSound(String sound);

    void stopSound(String sound, SoundCategory category);

    void setSimulationDistance(int distance);

    int getSimulationDistance();

    void setViewDistance(int distance);

    int getViewDistance();
}
