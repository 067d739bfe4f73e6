// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a one-line text field with a max length, a hint and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private int cursorPos;
    private int highlightPos;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Replaces the text (cut to the max length), puts the cursor at the end and calls the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        onValueChange();
    }

    public String getValue() { return value; }

    /** Sets the max length, cutting the current text to it. */
    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) setValue(value);
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setEditable(boolean editable) { this.editable = editable; }

    public boolean isEditable() { return editable; }

    public void setTextColor(int color) { this.textColor = color; }

    public void moveCursorToEnd(boolean select) {
        cursorPos = value.length();
        if (!select) highlightPos = cursorPos;
    }

    public void setHighlightPos(int pos) { highlightPos = Math.max(0, Math.min(value.length(), pos)); }

    /**
     * Typing: the text replaces the selection at the cursor, without '§' and control characters,
     * cut so the value stays within the max length; then the responder is called. Does nothing
     * when the box is not editable.
     */
    public void insertText(String text) {
        if (!editable) return;
        StringBuilder typed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c != '\u00a7' && c >= ' ' && c != 127) typed.append(c);
        }
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        String insert = typed.length() > room ? typed.substring(0, Math.max(0, room)) : typed.toString();
        value = value.substring(0, start) + insert + value.substring(end);
        cursorPos = highlightPos = start + insert.length();
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textY = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, font.plainSubstrByWidth(hint.getString(), width - 8), getX() + 4, textY, 0xFF808080, false);
        } else if (!value.isEmpty()) {
            graphics.drawString(font, font.plainSubstrByWidth(value, width - 8), getX() + 4, textY,
                    editable ? textColor : 0xFF707070, true);
        }
    }
}
