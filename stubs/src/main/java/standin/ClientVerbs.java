// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the client side of the console verbs (key, screen, click, type, esc).
package standin;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientVerbs {
    private static final int KEY_ESCAPE = 256;

    private ClientVerbs() {}

    /**
     * A key press as the game handles it: with a screen open the screen gets the key (Escape
     * closes it) and no key mapping fires; with none, every key mapping bound to the key counts a
     * click. Then InputEvent.Key is posted either way.
     */
    public static void pressKey(int glfwKey) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            screen.keyPressed(glfwKey, 0, 0);
        } else {
            KeyMapping.click(glfwKey);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(glfwKey));
    }

    /** One client tick: the open screen ticks. */
    public static void tick() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) screen.tick();
    }

    /** The open screen: name and title, numbered widgets, then what one render pass drew. */
    public static String describeScreen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return "no screen";
        StringBuilder out = new StringBuilder();
        out.append("screen ").append(kind(screen.getClass())).append(" \"")
                .append(strip(screen.getTitle().getString())).append("\"\n");
        List<AbstractWidget> widgets = List.copyOf(screen.children());
        out.append("widgets:\n");
        for (int i = 0; i < widgets.size(); i++) {
            out.append("  ").append(i + 1).append(". ").append(describe(widgets.get(i))).append('\n');
        }
        out.append("drawn:\n");
        GuiGraphics graphics = new GuiGraphics();
        try {
            screen.render(graphics, -1, -1, 0f);
        } catch (RuntimeException e) {
            out.append("  render failed: ").append(e).append('\n');
        }
        for (GuiGraphics.Drawn d : graphics.drawn()) {
            out.append("  ").append(d.x()).append(',').append(d.y()).append("  ");
            if (d.text() != null) out.append(strip(d.text()));
            else out.append("[item ").append(d.item()).append(']');
            out.append('\n');
        }
        return out.toString().stripTrailing();
    }

    /** Clicks widget n (from 1) as a left click would: it takes the focus and does its action. */
    public static String click(int n) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return "no screen";
        AbstractWidget widget = widget(screen, n);
        if (widget == null) return noWidget(screen, n);
        String what = describe(widget);
        if (!widget.active) return "widget " + n + " is inactive: " + what;
        String label = label(widget);
        screen.setFocused(widget);
        widget.onClick(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
        String changed = label.equals(label(widget)) ? "" : " -> \"" + label(widget) + "\"";
        return "clicked " + n + ": " + what + changed + after(screen);
    }

    /** Focuses EditBox n, selects its text and types the given text over it. */
    public static String type(int n, String text) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return "no screen";
        AbstractWidget widget = widget(screen, n);
        if (widget == null) return noWidget(screen, n);
        if (!(widget instanceof EditBox box)) return "widget " + n + " is not an EditBox: " + describe(widget);
        if (!box.active) return "widget " + n + " is inactive: " + describe(box);
        if (!box.isEditable()) return "widget " + n + " is not editable: " + describe(box);
        screen.setFocused(box);
        box.moveCursorToEnd(false);
        box.setHighlightPos(0);
        box.insertText(text);
        return "typed into " + n + ": \"" + strip(box.getValue()) + "\"" + after(screen);
    }

    /** Escape, as the game handles it: the screen's keyPressed(256, ...). */
    public static String esc() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return "no screen";
        screen.keyPressed(KEY_ESCAPE, 0, 0);
        return "escape on " + kind(screen.getClass()) + after(screen);
    }

    private static AbstractWidget widget(Screen screen, int n) {
        List<AbstractWidget> widgets = screen.children();
        return n >= 1 && n <= widgets.size() ? widgets.get(n - 1) : null;
    }

    private static String noWidget(Screen screen, int n) {
        return "no widget " + n + " (the screen has " + screen.children().size() + ")";
    }

    /** What became of the screen after an action. */
    private static String after(Screen before) {
        Screen now = Minecraft.getInstance().screen;
        if (now == null) return "; screen closed";
        if (now != before) return "; now " + kind(now.getClass()) + " \"" + strip(now.getTitle().getString()) + "\"";
        return "";
    }

    private static String describe(AbstractWidget widget) {
        StringBuilder s = new StringBuilder(kind(widget.getClass()));
        if (widget instanceof EditBox box) {
            String label = label(widget);
            if (!label.isEmpty()) s.append(" [").append(label).append(']');
            s.append(" \"").append(strip(box.getValue())).append('"');
            if (!box.isEditable()) s.append(" read-only");
        } else {
            s.append(" \"").append(label(widget)).append('"');
        }
        if (!widget.active) s.append(" inactive");
        if (widget.isFocused()) s.append(" focused");
        return s.toString();
    }

    private static String label(AbstractWidget widget) {
        return widget.getMessage() == null ? "" : strip(widget.getMessage().getString());
    }

    /** The simple name of the class, or of its nearest named superclass for an anonymous one. */
    private static String kind(Class<?> type) {
        while (type.isAnonymousClass()) type = type.getSuperclass();
        return type.getSimpleName();
    }

    /** The text without its § colour codes. */
    private static String strip(String text) {
        return text.replaceAll("\u00a7.?", "");
    }
}
