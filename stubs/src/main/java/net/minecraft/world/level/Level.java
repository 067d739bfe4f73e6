// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a dimension with its blocks and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    /** Every entity in the level, players included. */
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    /**
     * Fixed at false here, unlike Minecraft, where client levels return true.
     */
    public boolean isClientSide() { return false; }

    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);

    public abstract boolean isLoaded(BlockPos pos);

    public List<Entity> getEntities() { return entities; }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
