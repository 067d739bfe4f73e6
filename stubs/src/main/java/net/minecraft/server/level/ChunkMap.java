// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a level's loaded chunks, their generation from the
// generator and the level's RandomState, and their files (region/c.<x>.<z>.json under the
// dimension folder: the chunk's data tag and its blocks as palette runs).
package net.minecraft.server.level;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkDataEvent;

/**
 * Loads, generates and saves a level's chunks at once on the calling thread, while the game works
 * through staged generation on worker threads and keeps chunks in region files.
 */
public class ChunkMap {
    private static final Gson GSON = new Gson();

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final Path folder;
    private RandomState randomState;
    private ChunkGeneratorStructureState chunkGeneratorState;
    private final Map<ChunkPos, ChunkAccess> chunks = new LinkedHashMap<>();

    ChunkMap(ServerLevel level, ChunkGenerator generator, Path folder, long seed) {
        this.level = level;
        this.generator = generator;
        this.folder = folder;
        NoiseGeneratorSettings settings = generator instanceof NoiseBasedChunkGenerator n ? n.generatorSettings().value() : null;
        this.randomState = RandomState.create(settings, level.registryAccess().lookupOrThrow(Registries.NOISE), seed);
        this.chunkGeneratorState = generator.createState(level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET), randomState, seed);
    }

    public RandomState randomState() { return randomState; }

    boolean hasChunk(ChunkPos pos) { return chunks.containsKey(pos); }

    /** The loaded chunk, else the saved one, else a newly generated one; a chunk that becomes loaded posts ChunkDataEvent.Load. */
    ChunkAccess getChunk(ChunkPos pos) {
        ChunkAccess chunk = chunks.get(pos);
        if (chunk != null) return chunk;
        Path file = file(pos);
        if (Files.exists(file)) {
            chunk = read(pos, file);
        } else {
            chunk = new ChunkAccess(pos, level, new CompoundTag());
            // Only the noise fill runs; the game also runs structure, carver, feature and lighting
            // steps before a chunk is complete.
            generator.fillFromNoise(chunk, level, randomState);
        }
        chunks.put(pos, chunk);
        // Posted for newly generated chunks as well, while NeoForge posts ChunkDataEvent.Load only
        // for chunks read from storage.
        NeoForge.EVENT_BUS.post(new ChunkDataEvent.Load(chunk, level, chunk.getData()));
        return chunk;
    }

    /** Writes every changed chunk, after ChunkDataEvent.Save. */
    void save() {
        for (ChunkAccess chunk : chunks.values()) {
            if (!chunk.isUnsaved()) continue;
            NeoForge.EVENT_BUS.post(new ChunkDataEvent.Save(chunk, level, chunk.getData()));
            write(chunk);
            chunk.setUnsaved(false);
        }
    }

    void close() { chunks.clear(); }

    private Path file(ChunkPos pos) { return folder.resolve("region").resolve("c." + pos.x + "." + pos.z + ".json"); }

    private void write(ChunkAccess chunk) {
        List<String> palette = new ArrayList<>();
        Map<BlockState, Integer> index = new HashMap<>();
        JsonArray runs = new JsonArray();
        int last = -1, count = 0;
        for (int y = chunk.getMinBuildHeight(); y < chunk.getMaxBuildHeight(); y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    BlockState state = chunk.getBlockState(x, y, z);
                    // Only the block id is saved, so a state read back is its block's default and
                    // loses properties the game would keep.
                    int i = index.computeIfAbsent(state, s -> { palette.add(BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString()); return palette.size() - 1; });
                    if (i != last && count > 0) { runs.add(count); runs.add(last); count = 0; }
                    last = i;
                    count++;
                }
            }
        }
        runs.add(count);
        runs.add(last);
        JsonObject json = new JsonObject();
        json.add("data", GSON.toJsonTree(chunk.getData().asMap()));
        json.add("palette", GSON.toJsonTree(palette));
        json.add("runs", runs);
        try {
            Files.createDirectories(file(chunk.getPos()).getParent());
            Files.writeString(file(chunk.getPos()), GSON.toJson(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ChunkAccess read(ChunkPos pos, Path file) {
        JsonObject json;
        try {
            json = GSON.fromJson(Files.readString(file), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CompoundTag data = new CompoundTag();
        json.getAsJsonObject("data").entrySet().forEach(e -> data.putBoolean(e.getKey(), e.getValue().getAsBoolean()));
        ChunkAccess chunk = new ChunkAccess(pos, level, data);
        List<BlockState> palette = new ArrayList<>();
        json.getAsJsonArray("palette").forEach(id -> palette.add(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id.getAsString())).defaultBlockState()));
        JsonArray runs = json.getAsJsonArray("runs");
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int i = 0;
        for (int r = 0; r < runs.size(); r += 2) {
            BlockState state = palette.get(runs.get(r + 1).getAsInt());
            for (int n = runs.get(r).getAsInt(); n > 0; n--, i++) {
                if (state.isAir()) continue;
                int y = chunk.getMinBuildHeight() + (i >> 8);
                chunk.setBlockState(p.set(pos.getMinBlockX() + (i & 15), y, pos.getMinBlockZ() + ((i >> 4) & 15)), state, false);
            }
        }
        chunk.setUnsaved(false);
        return chunk;
    }
}
