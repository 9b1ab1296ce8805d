// Stand-in for Paper's Commands registrar (stubs/: Paper's API is not served here).
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.Set;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

/**
 * Handed to COMMANDS lifecycle handlers; registers Brigadier nodes under their literal and aliases.
 */
public interface Commands {

    static LiteralArgumentBuilder<CommandSourceStack> literal(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> argumentType) {
        return RequiredArgumentBuilder.argument(name, argumentType);
    }

    /**
     * Returns the labels the node was registered under.
     */
    Set<String> register(LiteralCommandNode<CommandSourceStack> node, String description, Collection<String> aliases);
}
