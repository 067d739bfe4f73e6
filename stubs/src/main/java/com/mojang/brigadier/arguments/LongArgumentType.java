// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): the whole-number (long) argument type.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private LongArgumentType() {
    }

    /** Any long, written in decimal with an optional sign. */
    public static LongArgumentType longArg() {
        return new LongArgumentType();
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Unlike brigadier, which reads only digits, '.' and '-', this reads a whole word, so "+5"
        // parses here and "12x" fails whole.
        String text = reader.readWord();
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected a long", reader.getString(), start);
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid long '" + text + "'", reader.getString(), start);
        }
    }

    @Override
    public String toString() {
        return "longArg()";
    }
}
