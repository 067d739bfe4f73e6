// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: posted on the mod bus so mods add their key mappings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) { KeyMapping.register(key); }
}
