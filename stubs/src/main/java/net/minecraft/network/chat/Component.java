// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a chat text, plain string only (no styles).
package net.minecraft.network.chat;

public class Component {
    private final String text;

    protected Component(String text) { this.text = text; }

    public static Component literal(String text) { return new Component(text); }

    /** The text with its § colour codes, as the game keeps it. */
    public String getString() { return text; }

    @Override public String toString() { return text; }
}
