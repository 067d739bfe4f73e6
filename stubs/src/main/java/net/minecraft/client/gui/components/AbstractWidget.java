// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the base of the screen widgets (bounds, label, active, hover, focus).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private boolean hovered;
    private boolean focused;
    /** An inactive widget ignores clicks. */
    public boolean active = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }

    /** Whether the mouse was over the widget at the last render. */
    public boolean isHovered() { return hovered; }

    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** What a left click on an active widget does. */
    public void onClick(double mouseX, double mouseY) {}
}
