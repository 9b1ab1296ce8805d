/*
 * Enforces per-type spawn caps within a radius and within a chunk, using limits and world lists
 * held by the entity limiter manager. A spawn is checked only in allowed worlds (names compared in
 * lower case) and only for types not on the whitelist. Unless force deny is on, only natural and
 * spawner spawns are checked. The radius count runs before the chunk count, and the first cap
 * reached calls denySpawn. That method cancels the event or removes the entity, tells a nearby
 * player about a failed breeding, and logs in debug mode.
 */
package me.rrs.serverbooster.listener;

import java.util.Map;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.manager.EntityLimiterManager;
import me.rrs.serverbooster.model.EntityLimit;
import me.rrs.serverbooster.util.EntityUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class EntityLimiterListener implements Listener {

    private final BoosterCore plugin;

    public EntityLimiterListener(BoosterCore plugin) {
        this.plugin = plugin;
        plugin.getPlugin().getServer().getPluginManager().registerEvents(this, plugin.getPlugin());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        Entity entity = event.getEntity();

        EntityLimiterManager manager = plugin.getEntityLimiterManager();
        if (!manager.getAllowedWorlds().contains(entity.getWorld().getName().toLowerCase())) {
            return;
        }

        if (manager.getSpawnWhitelist().contains(entity.getType())) {
            return;
        }

        // With force deny on, every spawn reason is checked. This is the only path on which the
        // breeding message in denySpawn can be reached.
        if (!manager.isForceSpawnDenyEnabled() && event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.NATURAL && event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.SPAWNER) {
            return;
        }

        EntityLimit limit = manager.getEntityLimit(entity);
        // A type with no configured limit is never capped.
        if (limit == null) {
            return;
        }

        // A negative maximum disables this check, and 0 denies every spawn of the type. Counts are
        // read under the limit's key and default to 0. Example: radiusMax 10 with 10 counted
        // entities gives 10 >= 10, so the spawn is denied.
        if (limit.getRadiusMax() >= 0) {
            Map<?, Integer> countedEntities = EntityUtils.countEntitiesInRadius(plugin, entity.getLocation(), manager.getCheckRadius());
            int count = countedEntities.getOrDefault(limit.getLimitKey(), 0);
            if (count >= limit.getRadiusMax()) {
                denySpawn(event, "Radius Limit (" + limit.getRadiusMax() + ")");
                return;
            }
        }

        if (limit.getChunkMax() >= 0) {
            Map<?, Integer> chunkEntities = EntityUtils.countEntitiesInChunk(plugin, entity.getLocation().getChunk());
            int count = chunkEntities.getOrDefault(limit.getLimitKey(), 0);
            if (count >= limit.getChunkMax()) {
                denySpawn(event, "Chunk Limit (" + limit.getChunkMax() + ")");
                return;
            }
        }
    }

    private void denySpawn(CreatureSpawnEvent event, String reason) {
        EntityLimiterManager manager = plugin.getEntityLimiterManager();
        // The setting chooses between cancelling the event and letting it proceed while removing
        // the entity itself.
        if (manager.isCancelEventInsteadOfRemove()) {
            event.setCancelled(true);
        } else {
            event.getEntity().remove();
        }

        if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.BREEDING) {
            // The breeder isn't known here, so the nearest player is notified.
            Player player = EntityUtils.getNearestPlayer(event.getLocation(), 8);
            if (player != null) {
                String msg = plugin.configMessages.getString("breed-failed-too-many-mobs", "<red>Breeding failed! Too many <white><mob></white> nearby.</red>");
                // The configured text may use either {mob} or <mob>; both become a MiniMessage
                // placeholder filled with the lower-case type name, so COW shows as cow.
                Component message = MiniMessage.miniMessage().deserialize(
                    msg.replace("{mob}", "<mob>"),
                    Placeholder.component("mob", Component.text(event.getEntityType().name().toLowerCase()))
                );
                plugin.getPlatform().sendMessage(player, message);
            }
        }

        // The reason string names the check that failed and its maximum.
        if (manager.isDebugMode()) {
            plugin.getPlatform().getLogger().info("[EntityLimiter] Denied " + event.getEntityType() + " at " + event.getLocation().getBlockX() + "," + event.getLocation().getBlockZ() + " -> " + reason);
        }
    }
}
