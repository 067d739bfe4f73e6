// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the vertical bounds of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    default int getMinBuildHeight() { return -64; }

    default int getHeight() { return 384; }
}
