// Stand-in for Brigadier's LiteralCommandNode (com.mojang.brigadier.tree.LiteralCommandNode): a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.Optional;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command) { super(command); this.literal = literal; }

    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }

    /**
     * A mismatch rewinds and returns empty; Brigadier throws a literal-incorrect syntax exception
     * instead.
     */
    @Override public Optional<Object> parse(StringReader reader) {
        int start = reader.getCursor();
        if (reader.readUnquotedString().equals(literal)) return Optional.of(literal);
        reader.setCursor(start);
        return Optional.empty();
    }
}
