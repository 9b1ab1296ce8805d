/*
 * Sends a command sender three TPS figures from the platform, filled into the tps-info message.
 * The timer that start schedules runs an empty body.
 */
package me.rrs.serverbooster.task;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.util.ChatUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

public class TpsCommandTask extends BukkitRunnable {
    private final BoosterCore plugin;

    public TpsCommandTask(BoosterCore plugin) {
        this.plugin = plugin;
    }

    public void start() {
        this.runTaskTimer(plugin.getPlugin(), 400L, 400L);
    }

    @Override
    public void run() {
    }

    public void sendTps(CommandSender sender) {
        // The platform's array must hold at least three values, or the reads below fail.
        double[] tps = plugin.getPlatform().getTps();
        ChatUtils.sendFormatted(sender, plugin.configMessages, "tps-info",
                "{tps1}", formatTps(tps[0]),
                "{tps5}", formatTps(tps[1]),
                "{tps15}", formatTps(tps[2]));
    }

    private String formatTps(double tps) {
        // Capped at 20 and shown to two decimals, so 20.37 prints as 20.00 and 19.456 as 19.46.
        return String.format("%.2f", Math.min(20.0, tps));
    }
}
