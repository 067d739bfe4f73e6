// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: one layer of a flat world (a block, some blocks high).
package net.minecraft.world.level.levelgen.flat;

import net.minecraft.world.level.block.Block;

public class FlatLayerInfo {
    private final int height;
    private final Block block;

    public FlatLayerInfo(int height, Block block) { this.height = height; this.block = block; }

    public int getHeight() { return height; }

    public Block getBlock() { return block; }
}
