/*
 * Loads the entity limiter's settings from the main config into fields and hands them out through
 * getters. loadSettings rebuilds every value, list and map from scratch, so it can be called again
 * to reload. Per-type limits sit in a map keyed by the upper-cased type name, or by type name plus
 * sheep colour. getEntityLimit resolves an entity to its entry, or to a new default limit built
 * with the same ExpressionHandler.
 */
package me.rrs.serverbooster.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.block.implementation.Section;
import me.rrs.serverbooster.model.EntityLimit;
import me.rrs.serverbooster.util.ExpressionHandler;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Sheep;

public class EntityLimiterManager {
    
    private final BoosterCore plugin;
    
    private int checkRadius;
    private boolean debugMode;
    private int breedingInterval;
    private int growthInterval;
    private boolean forceSpawnDenyEnabled;
    private boolean ageLimiterEnabled;
    private boolean breedingLimiterEnabled;
    private boolean sheepColorCheckEnabled;
    private boolean cancelEventInsteadOfRemove;
    private boolean keepSittingEntitiesEnabled;
    private boolean relativeAgeEnabled;
    private ExpressionHandler expressionHandler;
    private HashMap<String, EntityLimit> limitMap;
    private List<EntityType> spawnWhitelist;
    private List<String> allowedWorlds;

    public EntityLimiterManager(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        YamlDocument config = plugin.configMain;
        Section section = config.getSection("entities");
        Section limiterSection = config.getSection("entities.limiter");

        this.checkRadius = limiterSection.getInt("radius", 48);
        this.debugMode = config.getBoolean("general.debug", false);
        this.breedingInterval = limiterSection.getInt("breeding-interval", 300);
        this.growthInterval = limiterSection.getInt("growth-interval", 300);
        this.sheepColorCheckEnabled = limiterSection.getBoolean("sheep-color-check", false);
        this.keepSittingEntitiesEnabled = limiterSection.getBoolean("keep-sitting-entities", true);
        this.relativeAgeEnabled = limiterSection.getBoolean("relative-age", false);
        
        // The handler is built only after sheepColorCheckEnabled has been read, since it takes
        // that flag, and every EntityLimit built below shares this one instance.
        this.expressionHandler = new ExpressionHandler(section, sheepColorCheckEnabled);
        
        this.ageLimiterEnabled = limiterSection.getBoolean("enabled", true);
        this.breedingLimiterEnabled = limiterSection.getBoolean("enabled", true);
        this.forceSpawnDenyEnabled = limiterSection.getBoolean("force-spawn-deny", true);
        this.cancelEventInsteadOfRemove = limiterSection.getBoolean("cancel-event-instead-of-remove", true);
        
        // The default names are already lower case and configured names are lower-cased, so the
        // list holds only lower-case names in both branches.
        this.allowedWorlds = new ArrayList<String>();
        List<String> worlds = config.getStringList("chunks.packet-throttler.worlds");
        if (worlds == null || worlds.isEmpty()) {
            allowedWorlds.add("world");
            allowedWorlds.add("world_nether");
            allowedWorlds.add("world_the_end");
        } else {
            for (String world : worlds) allowedWorlds.add(world.toLowerCase());
        }

        this.spawnWhitelist = new ArrayList<EntityType>();
        List<String> types = config.getStringList("entities.ignore.whitelist-types");
        if (types != null) {
            for (String typeName : types) {
                try {
                    // Names are upper-cased for EntityType.valueOf, so "zombie" matches ZOMBIE; a
                    // name with no matching type throws and is skipped without a warning.
                    spawnWhitelist.add(EntityType.valueOf(typeName.toUpperCase()));
                } catch (Exception e) {}
            }
        }

        // Each key under entities.limits becomes one entry under its upper-case form, e.g.
        // "sheep_red" is stored as "SHEEP_RED". A section that fails to build is logged and left
        // out, so lookups for that type fall back to the default limit.
        this.limitMap = new HashMap<String, EntityLimit>();
        Section limitsSection = config.getSection("entities.limits");
        if (limitsSection != null) {
            for (Object keyObj : limitsSection.getKeys()) {
                String key = keyObj.toString();
                try {
                    Section limitSec = limitsSection.getSection(key);
                    EntityLimit limit = new EntityLimit(limitSec, expressionHandler);
                    limitMap.put(key.toUpperCase(), limit);
                } catch (Exception e) {
                    plugin.getPlatform().getLogger().warning("Could not load limit for " + key + ": " + e.getMessage());
                }
            }
        }
    }

    public int getCheckRadius() { return checkRadius; }
    public boolean isDebugMode() { return debugMode; }
    public int getBreedingInterval() { return breedingInterval; }
    public int getGrowthInterval() { return growthInterval; }
    public ExpressionHandler getExpressionHandler() { return expressionHandler; }

    /**
     * Returns null only for a null entity. With the sheep colour check on, a red sheep is looked
     * up as "SHEEP_RED". A missing key yields new EntityLimit(typeName, handler, true), and
     * getOrDefault builds that fallback on every call, even when the key is found.
     */
    public EntityLimit getEntityLimit(Entity entity) {
        if (entity == null) return null;
        String typeName = entity.getType().toString();
        if (this.sheepColorCheckEnabled && entity.getType() == EntityType.SHEEP) {
            Sheep sheep = (Sheep) entity;
            typeName = typeName + "_" + sheep.getColor().name().toUpperCase();
        }
        return limitMap.getOrDefault(typeName.toUpperCase(), new EntityLimit(typeName, expressionHandler, true));
    }

    public boolean isForceSpawnDenyEnabled() { return forceSpawnDenyEnabled; }
    public boolean isAgeLimiterEnabled() { return ageLimiterEnabled; }
    public boolean isBreedingLimiterEnabled() { return breedingLimiterEnabled; }
    public List<EntityType> getSpawnWhitelist() { return spawnWhitelist; }
    public boolean isCancelEventInsteadOfRemove() { return cancelEventInsteadOfRemove; }
    public List<String> getAllowedWorlds() { return allowedWorlds; }
    public boolean isKeepSittingEntitiesEnabled() { return keepSittingEntitiesEnabled; }
    public boolean isRelativeAgeEnabled() { return relativeAgeEnabled; }
    
    /**
     * The blacklist is read from config on every call and matched against the exact enum name, so
     * "STONE" matches Material.STONE but "stone" does not.
     */
    public boolean isItemBlacklisted(Material material) {
        return plugin.configMain.getStringList("item-merging.blacklist").contains(material.name());
    }
}
