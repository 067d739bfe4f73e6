// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): the nameless root of the command tree.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true, null);
    }

    @Override
    public String getName() { return ""; }

    @Override
    public String toString() { return "<root>"; }
}
