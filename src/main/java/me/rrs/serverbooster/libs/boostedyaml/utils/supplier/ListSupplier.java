package me.rrs.serverbooster.libs.boostedyaml.utils.supplier;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A supplier for factory-like method calls to return custom implementations of the basic list.
 * @see MapSupplier
 * @see SetSupplier
 */
public interface ListSupplier {

    /**
     * Factory method for creating a custom implementation of the {@link List}.
     * @param size The list capacity used when creating it via constructor.
     * @param <T> The type of the elements it'll be supplied with.
     * @return A list.
     */
    @NotNull <T> List<T> supply(int size);
}
