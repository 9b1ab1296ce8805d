package me.rrs.serverbooster.libs.boostedyaml.utils.supplier;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A supplier for factory-like method calls to return custom implementations of the basic set.
 * @see MapSupplier
 * @see ListSupplier
 */
public interface SetSupplier {

    /**
     * Factory method for creating a custom implementation of the {@link Set}.
     * @param size The set capacity used when creating it via constructor.
     * @param <T> The type of the elements it'll be supplied with.
     * @return A set.
     */
    @NotNull <T> Set<T> supply(int size);
}
