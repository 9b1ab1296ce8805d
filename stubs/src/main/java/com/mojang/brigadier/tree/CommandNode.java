// Stand-in for Brigadier's CommandNode (stubs/: the real one is not served here).
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

/**
 * A node of the command tree: its name, the command run when input ends here (null if none) and
 * its children by name, in the order they were added.
 */
public abstract class CommandNode<S> {

    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;

    protected CommandNode(Command<S> command) {
        this.command = command;
    }

    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * A child with a name already present replaces the earlier one.
     */
    public void addChild(CommandNode<S> node) {
        children.put(node.getName(), node);
    }
}
