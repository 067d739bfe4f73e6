// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: events about keyboard input on the client.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    /** Posted when a key is pressed. */
    public static class Key extends InputEvent {
        private final int key;

        public Key(int key) { this.key = key; }

        public int getKey() { return key; }
    }
}
