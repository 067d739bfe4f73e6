// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a server level's chunk source.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ChunkGenerator generator;
    private boolean spawnEnemies = true;
    private boolean spawnFriendlies = true;

    ServerChunkCache(ServerLevel level, ChunkGenerator generator, Path folder, long seed) {
        this.generator = generator;
        this.chunkMap = new ChunkMap(level, generator, folder, seed);
    }

    public ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() { return chunkMap.randomState(); }

    public void setSpawnSettings(boolean spawnEnemies, boolean spawnFriendlies) {
        this.spawnEnemies = spawnEnemies;
        this.spawnFriendlies = spawnFriendlies;
    }

    /** Loads the chunks within the radius around pos. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        // The type and value are ignored here, and the chunks load at once; the game only
        // registers a ticket and loads the chunks later as it ticks.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) chunkMap.getChunk(new ChunkPos(pos.x + x, pos.z + z));
        }
    }

    public ChunkAccess getChunk(BlockPos pos) { return chunkMap.getChunk(new ChunkPos(pos)); }

    public boolean hasChunk(BlockPos pos) { return chunkMap.hasChunk(new ChunkPos(pos)); }

    public void save(boolean flush) { chunkMap.save(); }

    /** Drops the loaded chunks without saving them. */
    public void close() { chunkMap.close(); }
}
