package me.rrs.serverbooster.libs.boostedyaml.utils.format;

/**
 * A placeholder enum used to indicate either key or value should be formatted.
 */
public enum NodeRole {
    /**
     * <p>Key role.</p>
     * Used to indicate that key should be formatted.
     */
    KEY,
    /**
     * <p>Value role.</p>
     * Used to indicate that value should be formatted.
     */
    VALUE
}
