// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): builds a node reading a named, typed argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.ArgumentCommandNode;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;
    private SuggestionProvider<S> suggestionsProvider;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    /** Sets the completions offered while this argument is being typed. */
    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        this.suggestionsProvider = provider;
        return this;
    }

    public String getName() { return name; }
    public ArgumentType<T> getType() { return type; }
    public SuggestionProvider<S> getSuggestionsProvider() { return suggestionsProvider; }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() { return this; }

    @Override
    public ArgumentCommandNode<S, T> build() {
        // Child builders are built only here, so later changes to them still count; in brigadier,
        // then() builds each child as it is added.
        return addChildrenTo(new ArgumentCommandNode<>(name, type, getCommand(), getRequirement(), getRedirect(),
                suggestionsProvider));
    }
}
