// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: posted on the mod bus so mods add their key mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> registered = new ArrayList<>();

    public void register(KeyMapping key) { registered.add(key); }

    public List<KeyMapping> getRegistered() { return registered; }
}
