// Stand-in for Brigadier's RootCommandNode (com.mojang.brigadier.tree.RootCommandNode): the tree's root.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import java.util.Optional;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null); }

    @Override public String getName() { return ""; }
    @Override public Optional<Object> parse(StringReader reader) { return Optional.empty(); }
}
