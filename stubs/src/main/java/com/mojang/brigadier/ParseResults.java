// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): the outcome of parsing a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    /** One word (or, for a greedy argument, the rest of the line) matched to {@code node}, a child of {@code parent}. */
    record Step<S>(CommandNode<S> node, CommandNode<S> parent, int start, int end, Object value) {
    }

    private final S source;
    private final String input;
    private final List<Step<S>> steps;
    private final StringReader reader;
    private final CommandSyntaxException exception;

    ParseResults(S source, String input, List<Step<S>> steps, StringReader reader, CommandSyntaxException exception) {
        this.source = source;
        this.input = input;
        this.steps = List.copyOf(steps);
        this.reader = reader;
        this.exception = exception;
    }

    /** The source, the command text (without its leading slash) and all arguments parsed. */
    public CommandContext<S> getContext() {
        return contextBefore(Integer.MAX_VALUE);
    }

    /** The reader, its cursor where parsing stopped (the end, or the start of the word that failed). */
    public StringReader getReader() {
        return reader;
    }

    /** Why parsing stopped early, or null if the whole line was matched to nodes. */
    public CommandSyntaxException getException() {
        return exception;
    }

    /** The last node matched, or null if none was. */
    public CommandNode<S> getLastNode() {
        return steps.isEmpty() ? null : steps.get(steps.size() - 1).node();
    }

    S source() { return source; }
    String input() { return input; }
    List<Step<S>> steps() { return steps; }

    /** A context holding only the arguments that end before {@code cursor}. */
    CommandContext<S> contextBefore(int cursor) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (Step<S> step : steps) {
            if (step.node() instanceof ArgumentCommandNode && step.end() < cursor) {
                arguments.put(step.node().getName(), step.value());
            }
        }
        return new CommandContext<>(source, input, arguments);
    }
}
