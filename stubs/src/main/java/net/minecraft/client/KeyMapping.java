// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a named key binding that counts presses until they are consumed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    /** The mappings registered through RegisterKeyMappingsEvent; only those react to keys. */
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int key;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
    }

    public static void register(KeyMapping mapping) {
        synchronized (ALL) { ALL.add(mapping); }
    }

    /** True once per press not yet consumed. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A press of the key: every registered mapping bound to it counts one more click. */
    public static void click(int keyCode) {
        synchronized (ALL) {
            for (KeyMapping mapping : ALL) {
                if (mapping.key == keyCode) mapping.clickCount++;
            }
        }
    }

    @Override public String toString() { return name + " (" + category + ")"; }
}
