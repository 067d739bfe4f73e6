// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a level on the server: blocks by chunk, entities,
// ticks, game rules, border, and the particles and sounds it sends to its players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerLevelData levelData;
    private final Holder<DimensionType> dimensionType;
    private final ServerChunkCache chunkSource;
    private final long seed;
    /**
     * Each level has its own set here; in the game every server level returns the server's single
     * set of rules.
     */
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private EndDragonFight dragonFight;

    public ServerLevel(MinecraftServer server, Executor dispatcher, LevelStorageSource.LevelStorageAccess storage,
                       ServerLevelData levelData, ResourceKey<Level> dimension, LevelStem stem,
                       ChunkProgressListener progressListener, boolean isDebug, long seed,
                       List<CustomSpawner> customSpawners, boolean tickTime, RandomSequences randomSequences) {
        // The dispatcher, progressListener, isDebug, customSpawners, tickTime and randomSequences
        // arguments are ignored here.
        super(dimension);
        this.server = server;
        this.levelData = levelData;
        this.dimensionType = stem.type();
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, stem.generator(), storage.getDimensionPath(dimension), seed);
        if (dimension.equals(Level.END)) this.dragonFight = new EndDragonFight(this, seed, EndDragonFight.Data.DEFAULT);
    }

    public MinecraftServer getServer() { return server; }

    public long getSeed() { return seed; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public GameRules getGameRules() { return gameRules; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public Holder<DimensionType> dimensionTypeRegistration() { return dimensionType; }

    public EndDragonFight getDragonFight() { return dragonFight; }

    public void setDragonFight(EndDragonFight dragonFight) { this.dragonFight = dragonFight; }

    public BlockPos getSharedSpawnPos() { return levelData.getSpawnPos(); }

    /** The first air block above the terrain at x/z. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The height comes from the generator alone, so placed blocks never change it; the game
        // reads the heightmap of the loaded chunk.
        return chunkSource.getGenerator().getBaseHeight(x, z, type, this, chunkSource.randomState());
    }

    @Override public BlockState getBlockState(BlockPos pos) { return chunkSource.getChunk(pos).getBlockState(pos); }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here, so there are no neighbour updates and no client sync, which
        // the game performs as the flags ask.
        return chunkSource.getChunk(pos).setBlockState(pos, state, false) != null;
    }

    @Override public boolean isLoaded(BlockPos pos) { return chunkSource.hasChunk(pos); }

    /**
     * This is empty here; the game sends the change to players who have the chunk loaded.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Ticks every entity: EntityTickEvent.Pre for the others, the player's own tick for players. */
    public void tick() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved() || entity.level() != this) continue;
            entity.tickCount++;
            if (entity instanceof ServerPlayer player) player.tick();
            else NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
        }
        entities.removeIf(Entity::isRemoved);
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Every player counts here, however far away; the game skips players out of range and
        // returns how many it reached.
        for (ServerPlayer player : players()) sendParticles(player, type, false, x, y, z, count, dx, dy, dz, speed);
        return players().size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y,
                                                             double z, int count, double dx, double dy, double dz, double speed) {
        player.show("particles", type + " x" + count + String.format(" at %.1f %.1f %.1f", x, y, z));
        return true;
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        for (ServerPlayer player : players()) {
            if (player != except) player.show("sound", sound + " at " + pos.toShortString());
        }
    }

    public void save(Object progressListener, boolean flush, boolean skipSave) {
        if (!skipSave) chunkSource.save(flush);
    }

    public void close() { chunkSource.close(); }
}
