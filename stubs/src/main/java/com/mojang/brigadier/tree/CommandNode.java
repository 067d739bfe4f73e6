// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    /** The literal word, or the argument's name. */
    public abstract String getName();

    /** What runs when the command ends at this node, or null. */
    public Command<S> getCommand() { return command; }

    public Predicate<S> getRequirement() { return requirement; }

    /** The node whose children are parsed after this one instead of its own, or null. */
    public CommandNode<S> getRedirect() { return redirect; }

    /** Whether {@code source} may see and use this node: its own requirement holds (a redirect target's is not tested). */
    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** The children, literal ones first, each group in the order they were added. */
    public Collection<CommandNode<S>> getChildren() {
        List<CommandNode<S>> list = new ArrayList<>();
        for (CommandNode<S> c : children.values()) if (c instanceof LiteralCommandNode) list.add(c);
        for (CommandNode<S> c : children.values()) if (!(c instanceof LiteralCommandNode)) list.add(c);
        return list;
    }

    /** Adds {@code node}; a child of the same name and kind is merged into (its command and children are added). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (existing.getClass() != node.getClass()) {
            throw new IllegalArgumentException("A different kind of node named '" + node.getName() + "' already exists");
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> grandChild : node.children.values()) existing.addChild(grandChild);
    }
}
