// Stand-in for the Bukkit API's material tags: the three the plug-in checks, decided by material name.
package org.bukkit;

import java.util.function.Predicate;

public interface Tag<T> {
    Tag<Material> LOGS = named(m -> m.name().endsWith("_LOG") || m.name().endsWith("_WOOD"));
    Tag<Material> LEAVES = named(m -> m.name().endsWith("_LEAVES"));
    Tag<Material> FENCES = named(m -> m.name().endsWith("_FENCE"));

    boolean isTagged(T item);

    private static Tag<Material> named(Predicate<Material> test) {
        return test::test;
    }
}
