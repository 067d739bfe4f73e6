// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the state of a placed block (no properties).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean isAir() { return block.properties().air; }

    @Override public String toString() { return block.toString(); }
}
