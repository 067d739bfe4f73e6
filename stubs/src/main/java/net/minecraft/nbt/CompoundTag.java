// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a named-value tag; saved chunks keep theirs as JSON.
package net.minecraft.nbt;

import java.util.Map;
import java.util.TreeMap;

public class CompoundTag {
    private final Map<String, Object> values = new TreeMap<>();

    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean b && b; }

    public void putBoolean(String key, boolean value) { values.put(key, value); }

    public boolean contains(String key) { return values.containsKey(key); }

    /** The values, for saving. */
    public Map<String, Object> asMap() { return values; }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }

    @Override public String toString() { return values.toString(); }
}
