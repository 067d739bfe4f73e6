// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: fills new chunks with a level's terrain.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource getBiomeSource() { return biomeSource; }

    /** The block of the terrain column at x/z for height y (air above the surface). */
    protected abstract BlockState getBlock(int x, int y, int z, LevelHeightAccessor level, RandomState random);

    /** The first air block above the surface at x/z. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    /** Fills a new chunk column by column. */
    public void fillFromNoise(ChunkAccess chunk, LevelHeightAccessor level, RandomState random) {
        var pos = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int bx = chunk.getPos().getMinBlockX() + x, bz = chunk.getPos().getMinBlockZ() + z;
                int top = getBaseHeight(bx, bz, Heightmap.Types.WORLD_SURFACE_WG, level, random);
                for (int y = chunk.getMinBuildHeight(); y < top; y++) {
                    BlockState state = getBlock(bx, y, bz, level, random);
                    if (!state.isAir()) chunk.setBlockState(pos.set(bx, y, bz), state, false);
                }
            }
        }
        chunk.setUnsaved(false);
    }

    /** The structure sets this generator may place. */
    protected List<Holder<StructureSet>> possibleStructureSets(HolderLookup<StructureSet> structureSets) {
        return List.copyOf(structureSets.listElements().toList());
    }

    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structureSets, RandomState random, long seed) {
        return new ChunkGeneratorStructureState(possibleStructureSets(structureSets), seed);
    }
}
