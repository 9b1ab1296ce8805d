package me.rrs.serverbooster.module;

/**
 * Base interface for all ServerBooster modules.
 * Each module encapsulates a feature and can be independently
 * enabled/disabled/reloaded.
 *
 */
public interface BoosterModule {

    /**
     * Unique identifier for this module.
     *
     * @return module ID
     */
    String getId();

    /**
     * Human-readable display name for this module.
     *
     * @return display name
     */
    String getDisplayName();

    /**
     * Enable this module. Registers event listeners and starts any scheduled tasks.
     */
    void enable();

    /**
     * Disable this module. Unregisters event listeners and cancels all tasks.
     */
    void disable();

    /**
     * Reload module configuration without full disable/enable cycle.
     * Useful for applying config changes on-the-fly.
     */
    void reload();

    /**
     * Check whether this module is currently enabled and running.
     *
     * @return true if module is active
     */
    boolean isEnabled();

    /**
     * Check if this module requires a premium license.
     *
     * @return true if module requires premium
     */
    default boolean isPremiumOnly() {
        // Default is false; modules override this to mark themselves premium.
        return false;
    }
}
