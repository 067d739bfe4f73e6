// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a level as events hand it on.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter, LevelHeightAccessor {
}
