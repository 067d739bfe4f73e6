// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the text renderer, here only a measurer with a fixed width per character.
package net.minecraft.client.gui;

public class Font {
    /** Width of one character in GUI units. A '§' and the code character after it take none. */
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\u00a7') {
                if (i < text.length()) i += Character.charCount(text.codePointAt(i));
            } else {
                w += CHAR_WIDTH;
            }
        }
        return w;
    }

    /** The longest start of the text that is at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        if (text == null) return "";
        int w = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int next = i + Character.charCount(cp);
            if (cp == '\u00a7') {
                if (next < text.length()) next += Character.charCount(text.codePointAt(next));
            } else {
                if (w + CHAR_WIDTH > maxWidth) break;
                w += CHAR_WIDTH;
            }
            i = next;
        }
        return text.substring(0, i);
    }
}
