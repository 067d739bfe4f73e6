// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: events about a chunk's saved data tag.
package net.neoforged.neoforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

public abstract class ChunkDataEvent extends Event {
    private final ChunkAccess chunk;
    private final LevelAccessor level;
    private final CompoundTag data;

    protected ChunkDataEvent(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
        this.chunk = chunk;
        this.level = level;
        this.data = data;
    }

    public ChunkAccess getChunk() { return chunk; }
    public LevelAccessor getLevel() { return level; }
    public CompoundTag getData() { return data; }

    /** Posted when a chunk becomes loaded (read from its file, or newly generated). */
    public static class Load extends ChunkDataEvent {
        public Load(ChunkAccess chunk, LevelAccessor level, CompoundTag data) { super(chunk, level, data); }
    }

    /** Posted before a chunk is written to its file. */
    public static class Save extends ChunkDataEvent {
        public Save(ChunkAccess chunk, LevelAccessor level, CompoundTag data) { super(chunk, level, data); }
    }
}
