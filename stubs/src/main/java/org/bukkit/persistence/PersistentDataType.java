// Stand-in for the Bukkit API's persistent data types: the primitive ones the plug-in stores.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = of(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = of(Integer.class);

    Class<C> getComplexType();

    private static <T> PersistentDataType<T, T> of(Class<T> type) {
        return () -> type;
    }
}
