// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): the text argument types (one word, or the rest of the line).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** One word of the characters 0-9 A-Z a-z _ - . + */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** All the rest of the command line, spaces included (not empty). */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String value;
        if (greedy) {
            value = reader.getRemaining();
            reader.setCursor(reader.getString().length());
        } else {
            value = reader.readWord();
        }
        if (value.isEmpty()) {
            reader.setCursor(start);
            throw new CommandSyntaxException(greedy ? "Expected text" : "Expected a word", reader.getString(), start);
        }
        return value;
    }

    @Override
    public String toString() {
        return greedy ? "greedyString()" : "word()";
    }
}
