// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): a node reading a named, typed argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
                               CommandNode<S> redirect, SuggestionProvider<S> customSuggestions) {
        super(command, requirement, redirect);
        this.name = name;
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    public ArgumentType<T> getType() { return type; }

    /** The completions given for this argument, or null (then none are given). */
    public SuggestionProvider<S> getCustomSuggestions() { return customSuggestions; }

    @Override
    public String getName() { return name; }

    @Override
    public String toString() { return "<argument " + name + ":" + type + ">"; }
}
