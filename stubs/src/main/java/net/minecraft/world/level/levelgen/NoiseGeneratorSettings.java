// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the terrain shape of a noise generator.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

/** seaLevel is the mean surface height; the surface rises and falls by amplitude around it. */
public record NoiseGeneratorSettings(BlockState defaultBlock, BlockState topBlock, int seaLevel, int amplitude) {
}
