// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): holds the command tree; parses, runs and completes command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Words are separated by single spaces. At each node the next word is first matched against the literal
 * children (exact, case-sensitive); if none matches, the argument children are tried in the order they
 * were added. Nodes whose requirement fails for the source are skipped as if absent. After a node with a
 * redirect, parsing continues with the redirect target's children.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a top-level command (merged into one already registered under the same name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Matches {@code command} (one leading "/" is dropped) to nodes; errors are kept in the result, not thrown. */
    public ParseResults<S> parse(String command, S source) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        StringReader reader = new StringReader(input);
        List<ParseResults.Step<S>> steps = new ArrayList<>();
        CommandNode<S> parent = root;
        CommandSyntaxException error = null;
        while (reader.canRead()) {
            if (!steps.isEmpty()) reader.skip(); // the space after the previous word (checked when it was read)
            int start = reader.getCursor();
            try {
                ParseResults.Step<S> step = parseWord(parent, reader, source);
                steps.add(step);
                parent = next(step.node());
            } catch (CommandSyntaxException e) {
                reader.setCursor(start);
                error = e;
                break;
            }
        }
        return new ParseResults<>(source, input, steps, reader, error);
    }

    private ParseResults.Step<S> parseWord(CommandNode<S> parent, StringReader reader, S source)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUntilSpace();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(source)) {
                return new ParseResults.Step<>(child, parent, start, reader.getCursor(), null);
            }
        }
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : parent.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                reader.setCursor(start);
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected a space after argument '" + argument.getName()
                                + "', found '" + reader.peek() + "'", reader.getString(), reader.getCursor());
                    }
                    return new ParseResults.Step<>(argument, parent, start, reader.getCursor(), value);
                } catch (CommandSyntaxException e) {
                    if (firstError == null) firstError = e;
                }
            }
        }
        reader.setCursor(start);
        if (firstError != null) throw firstError;
        String quoted = word.isEmpty() ? "" : " '" + word + "'";
        throw new CommandSyntaxException((parent == root ? "Unknown command" : "Incorrect argument") + quoted,
                reader.getString(), start);
    }

    /** The node whose children follow {@code node}. */
    private static <S> CommandNode<S> next(CommandNode<S> node) {
        return node.getRedirect() != null ? node.getRedirect() : node;
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    /** Runs the command the parsed line ends at; exceptions from the command body pass through unchanged. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) throw parse.getException();
        String input = parse.input();
        CommandNode<S> last = parse.getLastNode();
        if (last == null) throw new CommandSyntaxException("Unknown command", input, 0);
        Command<S> command = last.getCommand();
        if (command == null) throw new CommandSyntaxException("Incomplete command", input, input.length());
        return command.run(parse.getContext());
    }

    /**
     * Completions for the last (possibly empty or partial) word of the parsed line: the names of the literal
     * children and the suggestion providers of the argument children that could stand there. Nothing if an
     * earlier word is wrong.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.input();
        List<ParseResults.Step<S>> steps = parse.steps();
        CommandNode<S> parent;
        int start;
        if (parse.getException() != null) {
            start = parse.getReader().getCursor();
            if (input.indexOf(' ', start) >= 0) return Suggestions.empty();
            parent = steps.isEmpty() ? root : next(parse.getLastNode());
        } else if (steps.isEmpty()) {
            start = 0;
            parent = root;
        } else {
            ParseResults.Step<S> last = steps.get(steps.size() - 1);
            start = last.start();
            parent = last.parent();
        }
        CommandContext<S> context = parse.contextBefore(start);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.source())) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            if (child instanceof LiteralCommandNode) {
                futures.add(builder.suggest(child.getName()).buildFuture());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                try {
                    futures.add(argument.getCustomSuggestions().getSuggestions(context, builder));
                } catch (CommandSyntaxException e) {
                    // this argument offers nothing here
                }
            }
        }
        int from = start;
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            LinkedHashSet<String> all = new LinkedHashSet<>();
            for (CompletableFuture<Suggestions> f : futures) all.addAll(f.join().getList());
            return new Suggestions(from, new ArrayList<>(all));
        });
    }
}
