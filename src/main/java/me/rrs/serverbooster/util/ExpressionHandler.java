package me.rrs.serverbooster.util;

import dev.dejvokep.boostedyaml.block.implementation.Section;

/**
 * Holds entity limit default configuration.
 * 
 * This class manages:
 * - Default limit values
 * - Sheep color checking flag
 */
public class ExpressionHandler {

    // -------------------------------------------------------------------------
    // Configuration Fields
    // -------------------------------------------------------------------------

    /** Default minimum age for limit checking (-1 = disabled) */
    private final int defaultAge;

    /** Default maximum entities per radius (-1 = disabled) */
    private final int defaultRadiusMax;

    /** Default maximum entities per chunk (-1 = disabled) */
    private final int defaultChunkMax;

    /** Default cull amount when removing entities */
    private final int defaultCullAmount;

    /** Whether sheep should be counted separately by color */
    private final boolean sheepColorCheckEnabled;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Creates a new ExpressionHandler with the given configuration.
     * 
     * @param config                 The section containing the "defaults" section.
     * @param sheepColorCheckEnabled Whether to check sheep by color.
     */
    public ExpressionHandler(Section config, boolean sheepColorCheckEnabled) {
        this.sheepColorCheckEnabled = sheepColorCheckEnabled;

        // Without a "defaults" section every limit is -1, meaning disabled.
        Section section = config.getSection("defaults");
        if (section != null) {
            this.defaultAge = section.getInt("age", -1);
            this.defaultRadiusMax = section.getInt("radius_max", -1);
            this.defaultChunkMax = section.getInt("chunk_max", -1);
            // The cull default is read from the "cull" key, not "cull_amount".
            this.defaultCullAmount = section.getInt("cull", -1);

        } else {
            this.defaultAge = -1;
            this.defaultRadiusMax = -1;
            this.defaultChunkMax = -1;
            this.defaultCullAmount = -1;
        }
    }

    // -------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------

    public int getDefaultAge() {
        return defaultAge;
    }

    public int getDefaultRadiusMax() {
        return defaultRadiusMax;
    }

    public int getDefaultChunkMax() {
        return defaultChunkMax;
    }

    public int getDefaultCullAmount() {
        return defaultCullAmount;
    }

    public boolean isSheepColorCheckEnabled() {
        return sheepColorCheckEnabled;
    }

}
