// Stand-in host side of Paper's Commands registrar and Brigadier's dispatcher.
package standin.paper;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import org.bukkit.command.CommandSender;

/**
 * Keeps registered command trees by label (their literal and aliases, lower case; a later
 * registration of a label replaces the earlier) and runs typed lines through them.
 */
public class StandInCommands implements Commands {

    private final Map<String, LiteralCommandNode<CommandSourceStack>> nodes = new HashMap<>();

    @Override
    public Set<String> register(LiteralCommandNode<CommandSourceStack> node, String description, Collection<String> aliases) {
        Set<String> labels = new LinkedHashSet<>();
        labels.add(node.getLiteral().toLowerCase(Locale.ROOT));
        for (String alias : aliases) {
            labels.add(alias.toLowerCase(Locale.ROOT));
        }
        for (String label : labels) {
            nodes.put(label, node);
        }
        return labels;
    }

    /**
     * Runs a line typed without its leading slash. Returns false when no tree has the first word
     * as a label. Otherwise walks the tree: a literal child matches the next word, an argument
     * child takes the rest of the line. The deepest node's command runs for the sender; when the
     * words do not fit the tree or that node has no command, or the command throws
     * CommandSyntaxException, the sender is told so. Returns true in all these cases.
     */
    public boolean dispatch(CommandSender sender, String line) {
        String rest = line.strip();
        String label = firstWord(rest);
        CommandNode<CommandSourceStack> node = nodes.get(label.toLowerCase(Locale.ROOT));
        if (node == null) {
            return false;
        }
        rest = rest.substring(label.length()).strip();

        Map<String, Object> arguments = new HashMap<>();
        try {
            while (!rest.isEmpty()) {
                CommandNode<CommandSourceStack> next = null;
                String word = firstWord(rest);
                for (CommandNode<CommandSourceStack> child : node.getChildren()) {
                    if (child instanceof LiteralCommandNode<CommandSourceStack> literal && literal.getLiteral().equals(word)) {
                        next = child;
                        rest = rest.substring(word.length()).strip();
                        break;
                    }
                }
                if (next == null) {
                    for (CommandNode<CommandSourceStack> child : node.getChildren()) {
                        if (child instanceof ArgumentCommandNode<CommandSourceStack, ?> argument) {
                            arguments.put(argument.getName(), argument.getType().parse(rest));
                            next = child;
                            rest = "";
                            break;
                        }
                    }
                }
                if (next == null) {
                    sender.sendMessage("Incorrect argument for command: " + line.strip());
                    return true;
                }
                node = next;
            }

            Command<CommandSourceStack> command = node.getCommand();
            if (command == null) {
                sender.sendMessage("Unknown or incomplete command: " + line.strip());
                return true;
            }
            CommandSourceStack source = () -> sender;
            command.run(new CommandContext<>(source, arguments));
        } catch (CommandSyntaxException e) {
            sender.sendMessage(e.getMessage());
        }
        return true;
    }

    private static String firstWord(String text) {
        int space = text.indexOf(' ');
        return space < 0 ? text : text.substring(0, space);
    }
}
