// Stand-in for ProtocolLib's PacketContainer (stubs/: the real one wraps a Minecraft packet object).
package com.comphenix.protocol.events;

import java.util.ArrayList;
import java.util.List;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

/**
 * A packet of a type with its integer fields.
 */
public class PacketContainer {

    private final PacketType type;
    private final List<Integer> integers = new ArrayList<>();

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<Integer> getIntegers() {
        return new StructureModifier<>(integers);
    }

    /**
     * A new packet of the same type with a copy of the fields.
     */
    public PacketContainer deepClone() {
        PacketContainer copy = new PacketContainer(type);
        copy.integers.addAll(integers);
        return copy;
    }

    @Override
    public String toString() {
        return type + integers.toString();
    }
}
