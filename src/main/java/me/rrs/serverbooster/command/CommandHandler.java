/*
 * Carries out the main command's subcommands. handle picks a handler from the first argument, and
 * from the second for "mobs", after checking a per-subcommand permission. Each handler reads state
 * from BoosterCore managers and replies with ChatUtils message keys or MiniMessage strings sent
 * through the platform. A missing permission ends the command with no reply. An unknown first
 * argument or a bare "mobs" shows the help list. handleBenchmark alone runs over time, sampling
 * once a second on the main thread and reporting after 30 seconds.
 */
package me.rrs.serverbooster.command;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.manager.AlertManager;
import me.rrs.serverbooster.manager.EntityLimiterManager;
import me.rrs.serverbooster.model.AlertEntry;
import me.rrs.serverbooster.model.EntityLimit;
import me.rrs.serverbooster.util.ChatUtils;
import me.rrs.serverbooster.util.EntityUtils;
import me.rrs.serverbooster.util.ExpressionHandler;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class CommandHandler {

    /**
     * Core object supplying the managers, the platform, the messages config and the Bukkit plugin
     * used for scheduling.
     */
    private final BoosterCore plugin;

    public CommandHandler(BoosterCore plugin) {
        this.plugin = plugin;
    }

    public void handleBase(CommandSender sender) {
        // Only a player with serverbooster.admin gets the dashboard, and its refresh task is
        // started on the exact inventory that open returned, so it updates what the player sees.
        // Console and other players get the help list instead.
        if (sender instanceof Player player && player.hasPermission("serverbooster.admin")) {
            Inventory gui = plugin.getDashboardGUIManager().open(player);
            plugin.getGuiClickListener().startRefreshTask(player, gui);
        } else {
            sendHelp(sender);
        }
    }

    public void handleReload(CommandSender sender) {
        // configMessages is read after reloadPlugin, so the confirmation comes from whatever
        // messages config the reload left in place.
        plugin.reloadPlugin();
        ChatUtils.send(sender, plugin.configMessages, "plugin-reloaded");
    }

    public void handleCountEntities(CommandSender sender) {
        if (sender instanceof Player player) {
            Chunk chunk = player.getLocation().getChunk();
            // Uses the same check radius as the limiter, so these counts match the scope that
            // handleCheckMobInSight uses.
            int radius = plugin.getEntityLimiterManager().getCheckRadius();

            // Three scopes around the player: their current chunk, the radius around them, and
            // their whole world.
            Map<String, Integer> chunkCounts = EntityUtils.countEntitiesInChunk(plugin, chunk);
            Map<String, Integer> radiusCounts = EntityUtils.countEntitiesInRadius(plugin, player, radius);
            Map<String, Integer> worldCounts = EntityUtils.countEntitiesInWorld(plugin, player.getWorld());

            plugin.getPlatform().sendMessage(sender, MiniMessage.miniMessage().deserialize("<gold>--- Entity Counts ---</gold>"));
            plugin.getPlatform().sendMessage(sender, MiniMessage.miniMessage().deserialize("<yellow>Chunk: <white>" + formatCounts(chunkCounts) + "</white></yellow>"));
            plugin.getPlatform().sendMessage(sender, MiniMessage.miniMessage().deserialize("<yellow>Radius (" + radius + "): <white>" + formatCounts(radiusCounts) + "</white></yellow>"));
            plugin.getPlatform().sendMessage(sender, MiniMessage.miniMessage().deserialize("<yellow>World: <white>" + formatCounts(worldCounts) + "</white></yellow>"));
        } else {
            ChatUtils.send(sender, plugin.configMessages, "only-players");
        }
    }

    /**
     * Each entry becomes "key: count" with the key lower-cased, joined by commas in the map's
     * iteration order; {ZOMBIE=3, COW=1} could render "zombie: 3, cow: 1". An empty map gives an
     * empty string.
     */
    private String formatCounts(Map<String, Integer> counts) {
        return counts.entrySet().stream()
                .map(e -> e.getKey().toLowerCase() + ": " + e.getValue())
                .collect(Collectors.joining(", "));
    }

    public void handleListLimits(CommandSender sender, int page) {
        EntityLimiterManager manager = plugin.getEntityLimiterManager();
        ExpressionHandler handler = manager.getExpressionHandler();

        // Prints a header with the page number, then one line of default limits read from the
        // limiter's ExpressionHandler.
        plugin.getPlatform().sendMessage(sender, MiniMessage.miniMessage().deserialize("<gold>--- Entity Limits (Page " + page + ") ---</gold>"));

        plugin.getPlatform().sendMessage(sender, MiniMessage.miniMessage().deserialize(String.format(
                "<gold>DEFAULT</gold> <yellow>[Age: %d, Max: %d, Chunk: %d, Cull: %d]</yellow>",
                handler.getDefaultAge(),
                handler.getDefaultRadiusMax(),
                handler.getDefaultChunkMax(),
                handler.getDefaultCullAmount())));
    }

    public void handleCheckMobInSight(CommandSender sender) {
        if (sender instanceof Player player) {
            Entity target = EntityUtils.getTargetEntity(player);
            // The null test comes first, so isDead and isLimitable are never called on a missing
            // target.
            if (target == null || target.isDead() || !EntityUtils.isLimitable(plugin, target)) {
                ChatUtils.send(sender, plugin.configMessages, "no-limitable-mob");
                return;
            }

            EntityLimiterManager manager = plugin.getEntityLimiterManager();
            // Counts below are looked up by this limit's key and default to 0 when the key is
            // absent from a map.
            EntityLimit limit = manager.getEntityLimit(target);
            int radius = manager.getCheckRadius();

            // The radius is centred on the target entity, not on the player.
            Map<String, Integer> radiusCounts = EntityUtils.countEntitiesInRadius(plugin, target, radius);
            Map<String, Integer> chunkCounts = EntityUtils.countEntitiesInChunk(plugin, target.getLocation().getChunk());

            int countInRadius = radiusCounts.getOrDefault(limit.getLimitKey(), 0);
            int countInChunk = chunkCounts.getOrDefault(limit.getLimitKey(), 0);

            boolean isSpecial = EntityUtils.isSpecial(plugin, target);

            // Simulated check
            boolean canSpawn = (limit.getRadiusMax() < 0 || countInRadius < limit.getRadiusMax()) &&
                    (limit.getChunkMax() < 0 || countInChunk < limit.getChunkMax());

            // canSpawn above treats a negative max as unlimited and otherwise needs the count
            // strictly below the max. With radiusMax 10, a count of 9 passes and 10 fails;
            // chunkMax -1 never blocks. It is only reported: nothing is spawned or removed.
            ChatUtils.sendFormatted(sender, plugin.configMessages, "entity-info.header", "{key}",
                    limit.getLimitKey());
            // A negative max is shown as ∞, matching the unlimited rule used for canSpawn.
            ChatUtils.sendFormatted(sender, plugin.configMessages, "entity-info.radius", "{count}",
                    String.valueOf(countInRadius), "{max}",
                    limit.getRadiusMax() < 0 ? "∞" : String.valueOf(limit.getRadiusMax()));
            ChatUtils.sendFormatted(sender, plugin.configMessages, "entity-info.chunk", "{count}",
                    String.valueOf(countInChunk), "{max}",
                    limit.getChunkMax() < 0 ? "∞" : String.valueOf(limit.getChunkMax()));
            ChatUtils.sendFormatted(sender, plugin.configMessages, "entity-info.special", "{special}",
                    String.valueOf(isSpecial));
            ChatUtils.sendFormatted(sender, plugin.configMessages, "entity-info.can-spawn", "{can_spawn}",
                    String.valueOf(canSpawn));
            ChatUtils.send(sender, plugin.configMessages, "entity-info.footer");
        } else {
            ChatUtils.send(sender, plugin.configMessages, "only-players");
        }
    }

    public void handleForceOptimize(CommandSender sender) {
        // Runs on the caller's thread over every loaded world, optimizing only those the world
        // optimizer reports as enabled.
        for (World world : Bukkit.getWorlds()) {
            if (plugin.worldConfigOptimizer.isWorldEnabled(world.getName())) {
                plugin.worldConfigOptimizer.optimizeWorld(world);
            }
        }
        ChatUtils.send(sender, plugin.configMessages, "force-optimized");
    }

    public void handleBlockPhysicsReport(CommandSender sender) {
        // The lag monitor's report is sent as it is.
        plugin.getPlatform().sendMessage(sender, plugin.getLagMonitor().getLagReport());
    }

    public void handleEmergency(CommandSender sender, String[] args) {
        // With a second argument, "on" in any case means on and any other word means off; the
        // state is toggled only when it differs, so "/sb emergency on" while already on changes
        // nothing. Without an argument the state flips.
        if (args.length > 1) {
            boolean on = args[1].equalsIgnoreCase("on");
            if (on != plugin.getDashboardGUIManager().isEmergencyMode()) {
                plugin.getDashboardGUIManager().toggleEmergencyMode();
            }
        } else {
            plugin.getDashboardGUIManager().toggleEmergencyMode();
        }
        // The reply reads the state after the change, so it reports the actual result.
        if (plugin.getDashboardGUIManager().isEmergencyMode()) {
            ChatUtils.send(sender, plugin.configMessages, "emergency-on");
        } else {
            ChatUtils.send(sender, plugin.configMessages, "emergency-off");
        }
    }

    public void handleAlerts(CommandSender sender) {
        AlertManager am = plugin.getAlertManager();
        // When no alert manager exists, a fixed red line is sent instead of a config message.
        if (am == null) {
            plugin.getPlatform().sendMessage(sender, ChatUtils.parse("<red>Alert system not available.</red>"));
            return;
        }
        // getRecentAlerts is called with 10, while the header shows getAlertCount, so the header
        // total can exceed the number of lines listed.
        List<AlertEntry> alerts = am.getRecentAlerts(10);
        ChatUtils.sendFormatted(sender, plugin.configMessages, "alerts-header", "{count}", String.valueOf(am.getAlertCount()));

        if (alerts.isEmpty()) {
            ChatUtils.send(sender, plugin.configMessages, "alerts-empty");
        } else {
            for (AlertEntry alert : alerts) {
                // CRITICAL is red, WARNING is yellow and any other severity is green.
                String color = switch (alert.getSeverity()) {
                    case CRITICAL -> "<red>";
                    case WARNING -> "<yellow>";
                    default -> "<green>";
                };
                plugin.getPlatform().sendMessage(sender, MiniMessage.miniMessage().deserialize(
                        "<gray>[" + alert.getTimeAgo() + "]</gray> " + color + alert.getType() + ": <white>" + alert.getDescription() + "</white>"
                ));
            }
        }
    }

    public void handleBenchmark(CommandSender sender) {
        // The chat text says 30 seconds because the report task below runs 600 ticks later, which
        // is 30 seconds at 20 TPS.
        plugin.getPlatform().sendMessage(sender, ChatUtils.parse("<gold>Starting 30-second performance benchmark...</gold>"));
        // One-element arrays let the two lambdas share running totals, since lambdas can only
        // capture effectively final locals.
        final double[] tpsSum = {0};
        final int[] entitySum = {0};
        final int[] chunkSum = {0};
        final int[] sampleCount = {0};

        // Runs on the main thread every 20 ticks, starting after 20. Each run adds index 0 of
        // getTps plus the entity and loaded-chunk totals across all worlds, so about 30 samples
        // fit in the window.
        int taskId = Bukkit.getScheduler().runTaskTimer(plugin.getPlugin(), () -> {
            tpsSum[0] += plugin.getPlatform().getTps()[0];
            int entities = 0;
            int chunks = 0;
            for (World w : Bukkit.getWorlds()) {
                entities += w.getEntities().size();
                chunks += w.getLoadedChunks().length;
            }
            entitySum[0] += entities;
            chunkSum[0] += chunks;
            sampleCount[0]++;
        }, 20L, 20L).getTaskId();

        // After 600 ticks the sampler is cancelled and averages are reported. Entity and chunk
        // averages use integer division, so 30001 entities over 30 samples gives 1000. If no
        // sample ran, nothing is sent.
        Bukkit.getScheduler().runTaskLater(plugin.getPlugin(), () -> {
            Bukkit.getScheduler().cancelTask(taskId);
            if (sampleCount[0] > 0) {
                double avgTps = tpsSum[0] / sampleCount[0];
                int avgEntities = entitySum[0] / sampleCount[0];
                int avgChunks = chunkSum[0] / sampleCount[0];
                
                ChatUtils.send(sender, plugin.configMessages, "benchmark-result");
                ChatUtils.sendFormatted(sender, plugin.configMessages, "benchmark-tps", "{tps}", String.format("%.2f", avgTps));
                ChatUtils.sendFormatted(sender, plugin.configMessages, "benchmark-entities", "{entities}", String.valueOf(avgEntities));
                ChatUtils.sendFormatted(sender, plugin.configMessages, "benchmark-chunks", "{chunks}", String.valueOf(avgChunks));
            }
        }, 600L);
    }

    public void handle(CommandSender sender, String[] args) {
        // No arguments goes to handleBase, which opens the dashboard for admin players.
        if (args.length == 0) {
            handleBase(sender);
            return;
        }

        // Lower-casing makes subcommand names case-insensitive.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                // Missing permission returns with no reply; the same pattern is used in every
                // branch below.
                if (!sender.hasPermission("serverbooster.reload"))
                    return;
                handleReload(sender);
            }
            case "mobs" -> {
                if (args.length > 1) {
                    // A second word that matches no case sends nothing, because this inner switch
                    // has no default.
                    switch (args[1].toLowerCase()) {
                        case "count" -> {
                            if (!sender.hasPermission("serverbooster.mobs.count"))
                                return;
                            handleCountEntities(sender);
                        }
                        case "limits" -> {
                            if (!sender.hasPermission("serverbooster.mobs.limits"))
                                return;
                            // Page defaults to 1, and a third argument that is not a number leaves
                            // it at 1; zero or negative numbers are passed on unchanged.
                            int page = 1;
                            if (args.length > 2) {
                                try {
                                    page = Integer.parseInt(args[2]);
                                } catch (Exception ignored) {
                                }
                            }
                            handleListLimits(sender, page);
                        }
                        case "check" -> {
                            if (!sender.hasPermission("serverbooster.mobs.check"))
                                return;
                            handleCheckMobInSight(sender);
                        }
                        case "forceoptimize" -> {
                            if (!sender.hasPermission("serverbooster.mobs.forceoptimize"))
                                return;
                            handleForceOptimize(sender);
                        }
                    }
                } else {
                    sendHelp(sender);
                }
            }
            case "chunks" -> {
                // "chunks" does something only with "blockphysics"; anything else sends no reply.
                if (args.length > 1 && args[1].equalsIgnoreCase("blockphysics")) {
                    if (!sender.hasPermission("serverbooster.blockphysics"))
                        return;
                    handleBlockPhysicsReport(sender);
                }
            }
            case "gui" -> {
                // Needs admin here, and handleBase checks again, so a console sender with admin
                // still gets the help list.
                if (!sender.hasPermission("serverbooster.admin"))
                    return;
                handleBase(sender);
            }
            case "emergency" -> {
                if (!sender.hasPermission("serverbooster.admin"))
                    return;
                handleEmergency(sender, args);
            }
            case "alerts" -> {
                if (!sender.hasPermission("serverbooster.admin"))
                    return;
                handleAlerts(sender);
            }
            case "benchmark" -> {
                if (!sender.hasPermission("serverbooster.admin"))
                    return;
                handleBenchmark(sender);
            }
            default -> sendHelp(sender);
        }
    }

    public void sendHelp(CommandSender sender) {
        // Sends ten message keys in a fixed order, one line each, all from the messages config.
        ChatUtils.send(sender, plugin.configMessages, "help.header");
        ChatUtils.send(sender, plugin.configMessages, "help.reload");
        ChatUtils.send(sender, plugin.configMessages, "help.mobs-limits");
        ChatUtils.send(sender, plugin.configMessages, "help.mobs-count");
        ChatUtils.send(sender, plugin.configMessages, "help.mobs-check");
        ChatUtils.send(sender, plugin.configMessages, "help.mobs-forceoptimize");
        ChatUtils.send(sender, plugin.configMessages, "help.chunks-blockphysics");
        ChatUtils.send(sender, plugin.configMessages, "help.emergency");
        ChatUtils.send(sender, plugin.configMessages, "help.alerts");
        ChatUtils.send(sender, plugin.configMessages, "help.benchmark");
    }
}
