// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): the common part of the command tree builders.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;
    private CommandNode<S> redirect;

    protected abstract T getThis();

    /** Adds a child node (built together with this one). */
    public T then(ArgumentBuilder<S, ?> child) {
        if (redirect != null) throw new IllegalStateException("Cannot add children to a redirected node");
        children.add(Objects.requireNonNull(child));
        return getThis();
    }

    /** Makes the command runnable when it ends at this node. */
    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** Hides this node and everything under it from sources that fail {@code requirement}. */
    public T requires(Predicate<S> requirement) {
        this.requirement = Objects.requireNonNull(requirement);
        return getThis();
    }

    /** After this node, parsing goes on with {@code target}'s children (and needs {@code target}'s requirement). */
    public T redirect(CommandNode<S> target) {
        if (!children.isEmpty()) throw new IllegalStateException("Cannot redirect a node that has children");
        this.redirect = Objects.requireNonNull(target, "redirect target");
        return getThis();
    }

    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public CommandNode<S> getRedirect() { return redirect; }

    /** Builds this node and, below it, all its children. */
    public abstract CommandNode<S> build();

    protected <N extends CommandNode<S>> N addChildrenTo(N node) {
        for (ArgumentBuilder<S, ?> child : children) node.addChild(child.build());
        return node;
    }
}
