package me.rrs.serverbooster.model;

import dev.dejvokep.boostedyaml.block.implementation.Section;
import me.rrs.serverbooster.util.ExpressionHandler;

import org.bukkit.entity.EntityType;

/**
 * Per-mob limits; limitKey may hold a sheep colour suffix while entityType is always the base
 * type.
 */
public class EntityLimit {
    private final String limitKey; // entity name or entityName_COLOR for colored mobs
    private final EntityType entityType;
    private final int age;
    private final int radiusMax;
    private final int chunkMax;
    private final int cullAmount;

    /**
     * Any failure, including an unknown entity name from valueOf, is rethrown as a single
     * exception naming the section; the cause is not kept.
     */
    public EntityLimit(Section section, ExpressionHandler expressionHandler) throws Exception {
        try {
            String sectionKey = section.getName().toString().toUpperCase();

            // Remove color suffix for colored sheep (e.g., SHEEP_BLACK -> SHEEP)
            String baseTypeName = sectionKey;
            // Any SHEEP_ prefix maps to SHEEP here, whatever the colour-check setting.
            if (sectionKey.startsWith("SHEEP_")) {
                baseTypeName = "SHEEP";
            }

            this.limitKey = sectionKey; // Keep full name for limit lookup
            this.entityType = EntityType.valueOf(baseTypeName);
            // Each value absent from the section falls back to the handler's default.
            this.age = section.getInt("age", expressionHandler.getDefaultAge());
            this.radiusMax = section.getInt("radius_max", expressionHandler.getDefaultRadiusMax());
            this.chunkMax = section.getInt("chunk_max", expressionHandler.getDefaultChunkMax());
            this.cullAmount = section.getInt("cull", expressionHandler.getDefaultCullAmount());
        } catch (Exception e) {
            throw new Exception("Invalid configuration for mob type: " + section.getName());
        }
    }

    public EntityLimit(String configKey, ExpressionHandler expressionHandler) {
        this(configKey, expressionHandler, false);
    }

    /**
     * Creates an EntityLimit using the handler's default values.
     * @param configKey The entity type name
     * @param expressionHandler Default expression handler
     * @param keepKeyCase Whether to keep the key's original case
     */
    public EntityLimit(String configKey, ExpressionHandler expressionHandler, boolean keepKeyCase) {
        // Strip the sheep color suffix when color checks are enabled
        String baseTypeName = configKey;
        // With colour checks off the name is used unchanged; both branches upper-case it for
        // valueOf.
        if (expressionHandler.isSheepColorCheckEnabled()) {
            if (configKey.toUpperCase().startsWith("SHEEP_")) {
                baseTypeName = "SHEEP";
            } else {
                baseTypeName = configKey.toUpperCase();
            }
        }

        // Only limitKey keeps the original case; the entity type must still match an EntityType
        // name.
        if (keepKeyCase) {
            // Keep original config format
            this.limitKey = configKey;
            this.entityType = EntityType.valueOf(baseTypeName.toUpperCase());
        } else {
            // Use uppercase
            this.limitKey = configKey.toUpperCase();
            this.entityType = EntityType.valueOf(baseTypeName.toUpperCase());
        }

        this.age = expressionHandler.getDefaultAge();
        this.radiusMax = expressionHandler.getDefaultRadiusMax();
        this.chunkMax = expressionHandler.getDefaultChunkMax();
        this.cullAmount = expressionHandler.getDefaultCullAmount();
    }

    public String getLimitKey() {
        return limitKey;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public int getAge() {
        return age;
    }

    public int getRadiusMax() {
        return radiusMax;
    }

    public int getChunkMax() {
        return chunkMax;
    }

    public int getCullAmount() {
        return cullAmount;
    }
}
