// Stand-in for Brigadier's CommandContext (stubs/: the real one is not served here).
package com.mojang.brigadier.context;

import java.util.Map;

/**
 * The source a command runs for and the arguments parsed on the way to its node, by name.
 */
public class CommandContext<S> {

    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return source;
    }

    /**
     * Throws IllegalArgumentException when no argument has that name or its value is of another
     * class.
     */
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is " + value.getClass().getSimpleName()
                    + ", not " + clazz.getSimpleName());
        }
        return clazz.cast(value);
    }
}
