// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): the error for a command that cannot be parsed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    /** An error not tied to a place in the input (e.g. thrown by a command body). */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error at {@code cursor} (a character index) in {@code input}. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message without the position, e.g. "Unknown command 'foo'". */
    public String getRawMessage() { return rawMessage; }
    /** The command text (without its leading slash), or null. */
    public String getInput() { return input; }
    /** Where parsing stopped in {@link #getInput()}, or -1. */
    public int getCursor() { return cursor; }

    /** E.g. "Invalid long 'abc' at position 14: cw create foo <--[HERE]". */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int from = Math.max(0, cursor - 30);
        return rawMessage + " at position " + cursor + ": "
                + (from > 0 ? "..." : "") + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
