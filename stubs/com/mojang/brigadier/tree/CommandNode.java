// Stand-in for Brigadier's CommandNode (com.mojang.brigadier.tree.CommandNode): a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    @Nullable private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected CommandNode(@Nullable Command<S> command) { this.command = command; }

    public abstract String getName();

    /** Reads this node's token at the reader's cursor: empty if it does not match; the parsed value if it does. */
    public abstract Optional<Object> parse(StringReader reader) throws CommandSyntaxException;

    @Nullable public Command<S> getCommand() { return command; }

    /** Literal children first, then argument children, each in the order added. */
    public Collection<CommandNode<S>> getChildren() {
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> c : children.values()) if (c instanceof LiteralCommandNode) out.add(c);
        for (CommandNode<S> c : children.values()) if (!(c instanceof LiteralCommandNode)) out.add(c);
        return out;
    }

    public void setRequirement(Predicate<S> requirement) { this.requirement = requirement; }

    public boolean canUse(S source) { return requirement.test(source); }

    @Nullable public CommandNode<S> getChild(String name) { return children.get(name); }

    /** Adds a child; a child of the same name is merged (its command and children taken over). */
    public void addChild(CommandNode<S> node) {
        // Adding a RootCommandNode is not refused in this stub, unlike Brigadier, which throws
        // UnsupportedOperationException.
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) existing.command = node.getCommand();
        for (CommandNode<S> grandchild : node.children.values()) existing.addChild(grandchild);
    }
}
