package me.rrs.serverbooster.libs.boostedyaml.utils.supplier;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A supplier for factory-like method calls to return custom implementations of the basic map.
 * @see ListSupplier
 * @see SetSupplier
 */
public interface MapSupplier {

    /**
     * Factory method for creating a custom implementation of the {@link Map}.
     * @param size The map capacity used when creating it via constructor.
     * @param <K> The type of key it'll be supplied with.
     * @param <V> The type of value it'll be supplied with.
     * @return A map.
     */
    @NotNull <K, V> Map<K, V> supply(int size);
}
