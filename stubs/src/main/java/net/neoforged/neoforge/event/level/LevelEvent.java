// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: events about a level.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
    private final LevelAccessor level;

    protected LevelEvent(LevelAccessor level) { this.level = level; }

    public LevelAccessor getLevel() { return level; }

    /** Posted when a level has been loaded. */
    public static class Load extends LevelEvent {
        public Load(LevelAccessor level) { super(level); }
    }
}
