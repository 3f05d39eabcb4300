// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher): holds the tree, parses and runs.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Walks the tree word by word (literals before arguments, skipping nodes the source may not use) and runs
     *  the command of the last node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                reader.skip();
            }
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            // Unlike Brigadier, which tries every child that parses and keeps the best parse, this
            // stub takes the first child that parses and is followed by a space or the end, and
            // never goes back to a sibling if later words then fail.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    Optional<Object> value = child.parse(reader);
                    if (value.isEmpty()) continue;
                    if (reader.canRead() && reader.peek() != ' ') {
                        if (error == null) error = new CommandSyntaxException(
                                "Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                        continue;
                    }
                    if (child instanceof ArgumentCommandNode) arguments.put(child.getName(), value.get());
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                }
            }
            if (next == null) {
                // Brigadier throws a child's error only when exactly one child failed, else a
                // generic unknown-argument error; this stub throws the first error it met.
                if (error != null) throw error;
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", input, start);
            }
            node = next;
        }
        if (node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, reader.getCursor());
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
