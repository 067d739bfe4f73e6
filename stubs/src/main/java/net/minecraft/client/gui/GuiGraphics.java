// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the GUI renderer, here drawing nothing but recording the text and items drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One thing drawn: a text (item null) or an item (text null), at its top-left corner. */
    public record Drawn(int x, int y, String text, ItemStack item) {}

    private final List<Drawn> drawn = new ArrayList<>();

    /** Everything drawn so far, in drawing order. */
    public List<Drawn> drawn() { return Collections.unmodifiableList(drawn); }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    /** Returns the x just after the text. The shadow flag changes nothing here. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return x;
        drawn.add(new Drawn(x, y, text, null));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    /** Draws the text with its middle at x. */
    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        if (text == null) return;
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text == null ? null : text.getString(), x, y, color);
    }

    /** Draws an item icon (16x16) without its count or decorations. */
    public void renderFakeItem(ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) drawn.add(new Drawn(x, y, null, stack));
    }
}
