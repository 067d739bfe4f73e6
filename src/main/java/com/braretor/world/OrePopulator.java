package com.braretor.world;

import com.braretor.config.OreGenerationConfig;
import com.braretor.config.WorldConfig;
import com.braretor.config.WorldConfigManager;

import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkDataEvent;

/**
 * Populates ores in chunks based on the world's OreGenerationConfig.
 *
 * Runs on ChunkDataEvent.Load, when a chunk's data is loaded, and places the
 * configured ores into it.
 *
 * The 'useDefault' flag means "use vanilla ore generation" — we only act on
 * chunks when useDefault = false.
 * If useDefault = true, we return immediately and let vanilla handle ores.
 *
 * Configuration fields and their effect:
 *   enabled          — if false, no ores of this type spawn
 *   fromY / toY      — Y range the ore vein can spawn between
 *   spawnChancePercent — ~percentage of chunks that get this ore (0-100)
 *   veinSize         — approximate number of ore blocks per vein
 */
public class OrePopulator {

    /** Per level, the chunks populated on load or loaded already flagged; only these are flagged on save. */
    private static final Map<ServerLevel, Set<ChunkPos>> CUSTOMIZED = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * After a chunk loads, apply our ore config unless the chunk is
     * already marked as customized.
     */
    @SubscribeEvent
    public void onChunkLoad(ChunkDataEvent.Load event) {
        // Only server levels carry a world config, so chunk loads on the client are ignored.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        // Configs are looked up by the dimension path alone; the namespace is dropped.
        WorldConfig config = WorldConfigManager.get(
                serverLevel.dimension().location().getPath());
        if (config == null || config.settings == null || config.settings.oreConfig == null) return;

        OreGenerationConfig oreConfig = config.settings.oreConfig;

        // If useDefault is true, let vanilla handle everything; we don't interfere.
        if (oreConfig.useDefault) return;

        // Track which chunks we've already populated to avoid double-placement.
        // Use a simple flag in ChunkData NBT to mark "already customized".
        ChunkAccess chunk = event.getChunk();
        ChunkPos cp = chunk.getPos();
        CUSTOMIZED.computeIfAbsent(serverLevel, l -> ConcurrentHashMap.newKeySet()).add(cp);
        if (event.getData() != null && event.getData().getBoolean("CW_OreCustomized")) return;

        // The per-chunk seed gives the same chunk the same veins on every run. For example, chunk
        // (1, 0) uses worldSeed ^ 341873128712. The int coordinates widen to long before
        // multiplying.
        long seed = serverLevel.getSeed() ^ (cp.x * 341873128712L + cp.z * 132897987541L);
        Random rng = new Random(seed);

        // If the chunk data is null, the flag below is never written, so the chunk is populated
        // again on every load.
        populateOresInChunk(chunk, cp, oreConfig, config.settings.enabledMods, rng);

        // Mark chunk as processed
        if (event.getData() != null) {
            // This flag is what the check above reads on a later load to skip the chunk.
            event.getData().putBoolean("CW_OreCustomized", true);
        }
    }

    /**
     * When the chunk saves, ensure the "already customized" flag persists.
     * This prevents re-populating chunks on the next load.
     */
    @SubscribeEvent
    public void onChunkSave(ChunkDataEvent.Save event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        WorldConfig config = WorldConfigManager.get(
                serverLevel.dimension().location().getPath());
        if (config == null || config.settings == null || config.settings.oreConfig == null) return;

        OreGenerationConfig oreConfig = config.settings.oreConfig;
        // Only a chunk populated (or found flagged) on load gets the flag. A chunk generated new and
        // never loaded is left unflagged, so the next load populates it.
        if (!oreConfig.useDefault && event.getData() != null && CUSTOMIZED.getOrDefault(serverLevel, Set.of()).contains(event.getChunk().getPos())) {
            event.getData().putBoolean("CW_OreCustomized", true);
        }
    }

    // ─────────────────────────────────────────────────────────────
    // Ore placement algorithm
    // ─────────────────────────────────────────────────────────────

    /**
     * Places ore veins inside the chunk according to the config.
     * Simple random walk from a chunk-relative start point.
     */
    public static void populateOresInChunk(ChunkAccess chunk, ChunkPos cp,
                                           OreGenerationConfig oreConfig,
                                           Set<String> enabledMods, Random rng) {
        // A null config or ore list places and suppresses nothing.
        if (oreConfig == null || oreConfig.ores == null) return;

        for (OreGenerationConfig.OreEntry oreEntry : oreConfig.ores) {
            Block oreBlock   = getBlock(oreEntry.blockId);
            if (oreBlock == null) continue;
            // With no deepslate id, both slots hold the same block, so the y < 0 choice makes no
            // difference.
            Block deepBlock  = oreEntry.deepslateBlockId != null
                    ? getBlock(oreEntry.deepslateBlockId) : oreBlock;
            ResourceLocation oreRl = ResourceLocation.tryParse(oreEntry.blockId);
            // An id that cannot be parsed is treated as vanilla and is never suppressed for a
            // missing mod.
            String namespace = oreRl != null ? oreRl.getNamespace() : "minecraft";

            // A null enabledMods counts as no mods enabled. The namespace is lowercased before
            // lookup, so set entries must be lowercase.
            if (!"minecraft".equalsIgnoreCase(namespace) && (enabledMods == null || !enabledMods.contains(namespace.toLowerCase()))) {
                suppressOre(chunk, oreBlock, deepBlock, Math.min(oreEntry.fromY, oreEntry.toY), Math.max(oreEntry.fromY, oreEntry.toY));
                continue;
            }

            if (!oreEntry.enabled) {
                // Disabled ore: suppress it by filling vein positions with Stone/Deepslate
                suppressOre(chunk, oreBlock, deepBlock,
                        Math.min(oreEntry.fromY, oreEntry.toY),
                        Math.max(oreEntry.fromY, oreEntry.toY));
                continue;
            }

            // How many veins to place in this chunk (based on config)
            int baseVeins = getBaseVeinCount(oreEntry.blockId);
            // Coal at 50% gives round(20 * 0.5) = 10 veins. Diamond at 10% gives round(0.7) = 1.
            // Emerald at 10% gives round(0.4) = 0 and falls through to the roll below.
            int veinCount = Math.round(baseVeins * oreEntry.spawnChancePercent / 100.0f);

            // Chance of a single vein when the scaled count rounds to zero
            if (veinCount <= 0 && oreEntry.spawnChancePercent > 0) {
                // Drawing from 0 to 99 gives exactly spawnChancePercent percent odds of a single
                // vein.
                if (rng.nextInt(100) < oreEntry.spawnChancePercent) veinCount = 1;
            }

            int minY = Math.min(oreEntry.fromY, oreEntry.toY);
            int maxY = Math.max(oreEntry.fromY, oreEntry.toY);
            // Because the range includes both ends, fromY == toY still yields one valid start
            // height.
            int yRange = Math.max(1, maxY - minY + 1);

            for (int i = 0; i < veinCount; i++) {
                // The start is inside this chunk's columns; steps of the walk that leave them place
                // nothing.
                int startX = cp.getMinBlockX() + rng.nextInt(16);
                int startZ = cp.getMinBlockZ() + rng.nextInt(16);
                int startY = minY + rng.nextInt(yRange);

                placeVein(chunk, startX, startY, startZ,
                        Math.max(1, oreEntry.veinSize),
                        oreBlock, deepBlock, rng);
            }
        }
    }

    /**
     * Places a vein of ore blocks starting at (startX, startY, startZ).
     * Uses a simple random-walk: each step moves -1, 0 or +1 on every axis.
     * Only replaces blocks accepted by isReplaceable — never air — inside the chunk's columns.
     */
    private static void placeVein(ChunkAccess chunk, int startX, int startY, int startZ,
                                   int veinSize, Block oreBlock, Block deepBlock, Random rng) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int x = startX, y = startY, z = startZ;

        // veinSize counts walk steps, not blocks placed. Revisited or non-replaceable positions
        // place nothing, so a vein can have fewer blocks.
        for (int i = 0; i < veinSize; i++) {
            pos.set(x, y, z);
            BlockState current = chunk.getBlockState(pos);

            // A step outside the chunk would wrap to its other side, so it places nothing.
            if ((x >> 4) == chunk.getPos().x && (z >> 4) == chunk.getPos().z && isReplaceable(current)) {
                // Choose deepslate variant below Y=0
                Block toPlace = (y < 0 && deepBlock != null) ? deepBlock : oreBlock;
                chunk.setBlockState(pos, toPlace.defaultBlockState(), false);
            }

            // Random walk: -1, 0 or +1 on each axis
            x += rng.nextInt(3) - 1;
            y += rng.nextInt(3) - 1;
            z += rng.nextInt(3) - 1;
        }
    }

    /**
     * Suppresses an ore type by replacing any instances of it with Stone/Deepslate.
     * Used when the ore is disabled or its mod is not enabled.
     */
    private static void suppressOre(ChunkAccess chunk, Block oreBlock, Block deepBlock,
                                     int minY, int maxY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        ChunkPos cp = chunk.getPos();

        // This scans every column over the whole Y range. For example, -64 to 16 is 81 layers ×
        // 256 = 20736 lookups per suppressed ore.
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                for (int y = minY; y <= maxY; y++) {
                    pos.set(cp.getMinBlockX() + lx, y, cp.getMinBlockZ() + lz);
                    Block b = chunk.getBlockState(pos).getBlock();
                    if (b == oreBlock || b == deepBlock) {
                        // The replacement depends on height, not on which variant matched.
                        Block replacement = (y < 0) ? Blocks.DEEPSLATE : Blocks.STONE;
                        chunk.setBlockState(pos, replacement.defaultBlockState(), false);
                    }
                }
            }
        }
    }

    /** Only replace natural stone-like blocks of the overworld, nether and end — never air. */
    private static boolean isReplaceable(BlockState state) {
        if (state.isAir()) return false;
        Block b = state.getBlock();
        return b == Blocks.STONE || b == Blocks.DEEPSLATE
            || b == Blocks.GRANITE || b == Blocks.DIORITE
            || b == Blocks.ANDESITE || b == Blocks.TUFF
            || b == Blocks.NETHERRACK || b == Blocks.END_STONE
            || b == Blocks.BLACKSTONE || b == Blocks.BASALT;
    }

    /**
     * Returns a "typical" vein count per chunk for a given ore type.
     */
    private static int getBaseVeinCount(String blockId) {
        // The first substring match wins, so "deepslate_iron_ore" counts as iron. Ids that match
        // nothing get 8.
        if (blockId == null) return 8;
        if (blockId.contains("coal"))     return 20;
        if (blockId.contains("iron"))     return 14;
        if (blockId.contains("copper"))   return 16;
        if (blockId.contains("gold"))     return 8;
        if (blockId.contains("redstone")) return 8;
        if (blockId.contains("lapis"))    return 6;
        if (blockId.contains("diamond"))  return 7;
        if (blockId.contains("emerald"))  return 4;
        if (blockId.contains("quartz"))   return 16; // Nether
        if (blockId.contains("debris"))   return 3;  // Ancient Debris
        return 8;
    }

    private static Block getBlock(String blockId) {
        if (blockId == null) return null;
        try {
            ResourceLocation rl = ResourceLocation.tryParse(blockId);
            Block b = BuiltInRegistries.BLOCK.get(rl);
            // An unknown or invalid id resolves to null: such an ore is neither placed nor
            // suppressed.
            return (b != null && b != Blocks.AIR) ? b : null;
        } catch (Exception e) {
            return null;
        }
    }
}
