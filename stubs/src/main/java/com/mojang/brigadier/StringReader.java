// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): a cursor over the command text.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    /** True for the characters a single word may hold: 0-9 A-Z a-z _ - . + */
    public static boolean isWordChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Reads the longest run of word characters (possibly empty). */
    public String readWord() {
        int start = cursor;
        while (canRead() && isWordChar(peek())) cursor++;
        return string.substring(start, cursor);
    }

    /** Reads everything up to the next space or the end (possibly empty). */
    public String readUntilSpace() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }
}
