// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: terrain whose height comes from the level's
// RandomState (its seed) and x/z; bedrock floor, stone (deepslate below 0), dirt and a top block.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() { return settings; }

    /**
     * Height comes from two seeded noise samples around sea level, without Minecraft's caves,
     * overhangs or density functions.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        NoiseGeneratorSettings s = settings.value();
        double n = random.noise(x, z, 64) * 0.75 + random.noise(x, z, 16) * 0.25;
        return s.seaLevel() + (int) Math.round(n * s.amplitude()) + 1;
    }

    @Override
    protected BlockState getBlock(int x, int y, int z, LevelHeightAccessor level, RandomState random) {
        NoiseGeneratorSettings s = settings.value();
        int top = getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, random) - 1;
        if (y == level.getMinBuildHeight()) return Blocks.BEDROCK.defaultBlockState();
        // Air is returned even below sea level, whereas Minecraft places the settings' default
        // fluid there.
        if (y > top) return Blocks.AIR.defaultBlockState();
        if (y == top) return s.topBlock();
        if (s.defaultBlock().is(Blocks.STONE)) {
            if (y >= top - 3) return Blocks.DIRT.defaultBlockState();
            if (y < 0) return Blocks.DEEPSLATE.defaultBlockState();
        }
        return s.defaultBlock();
    }
}
