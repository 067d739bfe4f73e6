// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a block's physical properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    /** Hardness below 0: players cannot break the block outside creative mode. */
    public float defaultDestroyTime() { return properties.destroyTime; }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A value);
    }

    public static class Properties {
        boolean air;
        boolean hasCollision = true;
        /**
         * The defaults here are hardness 1.5 and resistance 6.0, whereas Minecraft's Properties
         * start both at 0.
         */
        float destroyTime = 1.5F;
        float explosionResistance = 6.0F;
        MapColor mapColor = MapColor.NONE;
        PushReaction pushReaction = PushReaction.NORMAL;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        /**
         * Any spawn is allowed by default, whereas Minecraft asks for a sturdy top face and light
         * emission below 14.
         */
        StateArgumentPredicate<EntityType<?>> isValidSpawn = (state, level, pos, type) -> true;

        public static Properties of() { return new Properties(); }

        public Properties air() { air = true; return this; }
        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        /**
         * Ignored here, whereas Minecraft marks the block as non-occluding.
         */
        public Properties noOcclusion() { return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }
        public Properties pushReaction(PushReaction reaction) { pushReaction = reaction; return this; }
        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> predicate) { isValidSpawn = predicate; return this; }
    }
}
