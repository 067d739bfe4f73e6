// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: flat terrain made of the settings' layers,
// stacked from the bottom of the level.
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class FlatLevelSource extends ChunkGenerator {
    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        super(new FixedBiomeSource(settings.getBiome()));
        this.settings = settings;
    }

    public FlatLevelGeneratorSettings settings() { return settings; }

    /**
     * The heightmap type is ignored and the top non-air layer counts for every type, whereas
     * Minecraft tests each type's own rule; for example, bedrock, dirt and grass layers from -64
     * give -61.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        List<BlockState> layers = settings.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (!layers.get(i).isAir()) return level.getMinBuildHeight() + i + 1;
        }
        return level.getMinBuildHeight();
    }

    @Override
    protected BlockState getBlock(int x, int y, int z, LevelHeightAccessor level, RandomState random) {
        int i = y - level.getMinBuildHeight();
        List<BlockState> layers = settings.getLayers();
        return i >= 0 && i < layers.size() ? layers.get(i) : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected List<Holder<StructureSet>> possibleStructureSets(HolderLookup<StructureSet> structureSets) {
        return settings.structureOverrides().map(set -> set.stream().toList()).orElseGet(() -> super.possibleStructureSets(structureSets));
    }
}
