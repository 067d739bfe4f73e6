// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a button that steps through a list of values, shown as "Name: Value".
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private int index;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T initial,
                        Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, null);
        this.name = name;
        this.values = values;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        this.index = Math.max(0, values.indexOf(initial));
        this.value = initial;
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public T getValue() { return value; }

    /** A click moves to the next value (after the last comes the first) and reports it. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        if (values.isEmpty()) return;
        // Every click moves forward here, while Minecraft steps back to the previous value when
        // Shift is held during the click.
        index = (index + 1) % values.size();
        value = values.get(index);
        updateMessage();
        onValueChange.onValueChange(this, value);
    }

    private void updateMessage() {
        setMessage(Component.literal(value == null ? name.getString()
                : name.getString() + ": " + valueStringifier.apply(value).getString()));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the "Name: Value" text is drawn, without the button frame that Minecraft draws
        // behind it.
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        private Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            List<T> list = new ArrayList<>();
            for (T value : values) list.add(value);
            this.values = list;
            return this;
        }

        public Builder<T> withInitialValue(T value) {
            this.initialValue = value;
            return this;
        }

        /** The value shown first is the initial value, or the first value when none was given. */
        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            T initial = initialValue != null ? initialValue : values.isEmpty() ? null : values.get(0);
            return new CycleButton<>(x, y, width, height, name, values, initial, valueStringifier, onValueChange);
        }
    }
}
