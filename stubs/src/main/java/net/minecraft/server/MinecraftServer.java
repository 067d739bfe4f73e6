// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the integrated server. It owns the game folder,
// the save "world" (seed in world/level.json), the data registries, the levels by key (overworld,
// Nether and End made at start), the players, the commands and the tick loop.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.Util;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Unit;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.server.level.progress.LoggerChunkProgressListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Builds its registries, three levels and spawn in the constructor and does all work from
 * tickServer; unlike the game's server it runs no thread or task loop of its own, so a caller has
 * to call start, then tickServer once per tick, then stopServer.
 */
public class MinecraftServer {
    /** Vanilla structure sets; each places the structure of the same name. */
    private static final List<String> STRUCTURE_SETS = List.of("villages", "desert_pyramids", "igloos",
            "jungle_temples", "swamp_huts", "pillager_outposts", "ocean_monuments", "woodland_mansions",
            "buried_treasures", "mineshafts", "ruined_portals", "shipwrecks", "ocean_ruins", "nether_complexes",
            "nether_fossils", "end_cities", "ancient_cities", "trail_ruins", "trial_chambers", "strongholds");

    private final Path serverDirectory;
    private final LevelStorageSource.LevelStorageAccess storageSource;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /** The levels ticked, rebuilt from the map by markWorldsDirty. */
    private List<ServerLevel> tickingLevels = List.of();
    private final RegistryAccess registryAccess = createRegistries();
    private final PrimaryLevelData worldData;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final List<TickTask> pendingTasks = new ArrayList<>();
    private int tickCount;

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        this.storageSource = new LevelStorageSource(serverDirectory).createAccess("world");
        this.worldData = new PrimaryLevelData(new WorldOptions(readOrCreateSeed()));
        var stems = registryAccess.<LevelStem>lookupOrThrow(Registries.LEVEL_STEM);
        createLevel(Level.OVERWORLD, stems.getOrThrow(LevelStem.OVERWORLD).value());
        createLevel(Level.NETHER, stems.getOrThrow(LevelStem.NETHER).value());
        createLevel(Level.END, stems.getOrThrow(LevelStem.END).value());
        // The spawn is simply the surface above 0,0 in this stub; the game searches near the
        // origin for a suitable spawn spot.
        worldData.setSpawn(new BlockPos(0, overworld().getHeight(Heightmap.Types.WORLD_SURFACE, 0, 0), 0));
        // The spawn area stays loaded, as the game keeps it (a smaller radius here).
        overworld().getChunkSource().addRegionTicket(TicketType.START, new ChunkPos(worldData.getSpawnPos()), 3, Unit.INSTANCE);
        markWorldsDirty();
    }

    private long readOrCreateSeed() {
        Path file = storageSource.getLevelPath(new net.minecraft.world.level.storage.LevelResource("level.json"));
        try {
            if (Files.exists(file)) return new Gson().fromJson(Files.readString(file), JsonObject.class).get("seed").getAsLong();
            long seed = ThreadLocalRandom.current().nextLong();
            JsonObject json = new JsonObject();
            json.addProperty("seed", seed);
            Files.createDirectories(file.getParent());
            Files.writeString(file, json.toString());
            return seed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void createLevel(ResourceKey<Level> key, LevelStem stem) {
        var data = key.equals(Level.OVERWORLD) ? worldData : new DerivedLevelData(worldData, worldData);
        levels.put(key, new ServerLevel(this, Util.backgroundExecutor(), storageSource, data, key, stem,
                LoggerChunkProgressListener.create(11), false, worldData.worldGenOptions().seed(), List.of(), true, null));
    }

    /**
     * The data registries are built in code with a handful of entries, where the game loads them
     * from data packs with every vanilla entry.
     */
    private static RegistryAccess createRegistries() {
        RegistryAccess access = new RegistryAccess();
        Registry<Biome> biomes = access.add(new Registry<>(Registries.BIOME, null));
        for (String id : Biomes.VANILLA) biomes.register(ResourceLocation.withDefaultNamespace(id), new Biome(id));
        Registry<StructureSet> sets = access.add(new Registry<>(Registries.STRUCTURE_SET, null));
        // Each set here holds one structure of its own id; in the game several sets hold more,
        // such as villages with five village types.
        for (String id : STRUCTURE_SETS) sets.register(ResourceLocation.withDefaultNamespace(id), new StructureSet(List.of(ResourceLocation.withDefaultNamespace(id))));
        Registry<PlacedFeature> features = access.add(new Registry<>(Registries.PLACED_FEATURE, null));
        for (String id : List.of("lake_lava_underground", "lake_lava_surface")) features.register(ResourceLocation.withDefaultNamespace(id), new PlacedFeature(id));
        Registry<NormalNoise.NoiseParameters> noises = access.add(new Registry<>(Registries.NOISE, null));
        noises.register(ResourceLocation.withDefaultNamespace("continentalness"), new NormalNoise.NoiseParameters(-9, 1.0));
        Registry<NoiseGeneratorSettings> noiseSettings = access.add(new Registry<>(Registries.NOISE_SETTINGS, null));
        Registry<DimensionType> types = access.add(new Registry<>(Registries.DIMENSION_TYPE, null));
        Registry<LevelStem> stems = access.add(new Registry<>(Registries.LEVEL_STEM, null));
        addStem(stems, types, noiseSettings, biomes, "overworld", "plains", new NoiseGeneratorSettings(Blocks.STONE.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState(), 64, 12));
        addStem(stems, types, noiseSettings, biomes, "the_nether", "nether_wastes", new NoiseGeneratorSettings(Blocks.NETHERRACK.defaultBlockState(), Blocks.NETHERRACK.defaultBlockState(), 70, 20));
        addStem(stems, types, noiseSettings, biomes, "the_end", "the_end", new NoiseGeneratorSettings(Blocks.END_STONE.defaultBlockState(), Blocks.END_STONE.defaultBlockState(), 56, 6));
        return access;
    }

    private static void addStem(Registry<LevelStem> stems, Registry<DimensionType> types, Registry<NoiseGeneratorSettings> noiseSettings,
                                Registry<Biome> biomes, String id, String biome, NoiseGeneratorSettings settings) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        Holder<DimensionType> type = holder(types, location, new DimensionType(id));
        Holder<NoiseGeneratorSettings> noise = holder(noiseSettings, location, settings);
        // Every dimension gets one fixed biome here; the game uses multi-noise sources for the
        // overworld and Nether and its own source for the End.
        var source = new FixedBiomeSource(biomes.getHolder(ResourceLocation.withDefaultNamespace(biome)).orElseThrow());
        stems.register(location, new LevelStem(type, new NoiseBasedChunkGenerator(source, noise)));
    }

    private static <T> Holder<T> holder(Registry<T> registry, ResourceLocation id, T value) {
        registry.register(id, value);
        return registry.getHolder(id).orElseThrow();
    }

    public Path getServerDirectory() { return serverDirectory; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public PrimaryLevelData getWorldData() { return worldData; }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    public void markWorldsDirty() { tickingLevels = List.copyOf(levels.values()); }

    public int getTickCount() { return tickCount; }

    /** Queues work for the tick the task names. */
    public void tell(TickTask task) { pendingTasks.add(task); }

    /** Posts RegisterCommandsEvent, then ServerStartedEvent. */
    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One tick: due tasks, then every ticking level. */
    public void tickServer() {
        tickCount++;
        for (TickTask task : new ArrayList<>(pendingTasks)) {
            if (task.getTick() <= tickCount) {
                pendingTasks.remove(task);
                task.run();
            }
        }
        for (ServerLevel level : tickingLevels) level.tick();
    }

    /** Posts ServerStoppingEvent, then saves every level. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerLevel level : getAllLevels()) level.save(null, true, false);
    }

    @Override public String toString() { return "MinecraftServer[" + serverDirectory + "]"; }
}
