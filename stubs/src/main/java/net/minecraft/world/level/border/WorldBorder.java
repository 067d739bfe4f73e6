// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a level's world border (its size).
package net.minecraft.world.level.border;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only a size and its listeners; a vanilla border also has a centre, warnings and damage.
 */
public class WorldBorder {
    private final List<BorderChangeListener> listeners = new ArrayList<>();
    private double size = 5.9999968E7;

    public void addListener(BorderChangeListener listener) { listeners.add(listener); }

    public void removeListener(BorderChangeListener listener) { listeners.remove(listener); }

    public double getSize() { return size; }

    public void setSize(double size) {
        this.size = size;
        for (BorderChangeListener l : listeners) l.onBorderSizeSet(this, size);
    }

    @Override public String toString() { return "WorldBorder{size=" + size + "}"; }
}
