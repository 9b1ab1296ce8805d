// Stand-in for Brigadier's LiteralCommandNode (stubs/: the real one is not served here).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

/**
 * Matches one typed word equal to its literal.
 */
public class LiteralCommandNode<S> extends CommandNode<S> {

    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command) {
        super(command);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }
}
