// Stand-in for Brigadier's ArgumentCommandNode (com.mojang.brigadier.tree.ArgumentCommandNode): a typed argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Optional;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command) {
        super(command);
        this.name = name;
        this.type = type;
    }

    public ArgumentType<T> getType() { return type; }
    @Override public String getName() { return name; }

    /**
     * Returns the parsed value instead of recording it in a command context builder, as Brigadier
     * does.
     */
    @Override public Optional<Object> parse(StringReader reader) throws CommandSyntaxException {
        return Optional.of(type.parse(reader));
    }
}
