// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a loaded mod: its info and its own event bus.
package net.neoforged.fml;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final IEventBus eventBus = BusBuilder.builder().build();

    public ModContainer(IModInfo info) { this.info = info; }

    public String getModId() { return info.getModId(); }

    public IModInfo getModInfo() { return info; }

    public IEventBus getEventBus() { return eventBus; }
}
