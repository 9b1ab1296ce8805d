// Stand-in for Paper's RegistryBuilderFactory (stubs/: Paper's API is not served here).
package io.papermc.paper.registry;

/**
 * Hands out the builder B of a registry entry of type T.
 */
public interface RegistryBuilderFactory<T, B> {

    B empty();
}
