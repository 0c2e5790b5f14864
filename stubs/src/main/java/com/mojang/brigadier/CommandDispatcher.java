// Stand-in for brigadier's CommandDispatcher: only what BondCraft and the launcher call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the literal under the root, merging with a literal of the same name; returns the node now in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    /** Parses the space-separated input along the nodes the source may use and runs the command reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = find(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    /** The command reached from node by the rest of the input; otherwise throws the error that got furthest. */
    private Command<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException furthest = null;
        for (CommandNode<S> child : candidates(node, reader, source)) {
            Map<String, Object> saved = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, arguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                if (!reader.canRead()) {
                    if (child.getCommand() == null) {
                        throw reader.error("Unknown or incomplete command");
                    }
                    return child.getCommand();
                }
                reader.skip();
                return find(child, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                if (furthest == null || e.getCursor() > furthest.getCursor()) {
                    furthest = e;
                }
                reader.setCursor(start);
                arguments.clear();
                arguments.putAll(saved);
            }
        }
        if (furthest != null) {
            throw furthest;
        }
        throw reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
    }

    /** The usable literal child named by the next word, then the usable argument children in registration order. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader, S source) {
        List<CommandNode<S>> result = new ArrayList<>();
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            result.add(literal);
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode && child.canUse(source)) {
                result.add(child);
            }
        }
        return result;
    }
}
