// Stand-in for ProtocolLib's StructureModifier (stubs/: the real one reflects on Minecraft's packet classes).
package com.comphenix.protocol.reflect;

import java.util.List;

/**
 * Reads and writes the fields of one kind (for example the integers) of a packet, by index; backed
 * by the packet's own list of those values.
 */
public class StructureModifier<T> {

    private final List<T> values;

    public StructureModifier(List<T> values) {
        this.values = values;
    }

    /**
     * Throws IndexOutOfBoundsException for a field never written.
     */
    public T read(int index) {
        return values.get(index);
    }

    /**
     * Writing past the last field adds fields up to the index, the ones between left null.
     */
    public StructureModifier<T> write(int index, T value) {
        while (values.size() <= index) {
            values.add(null);
        }
        values.set(index, value);
        return this;
    }
}
