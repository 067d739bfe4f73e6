// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: tells a client the block at a position.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public record ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) implements Packet<Object> {
    @Override public String toString() { return "BlockUpdate " + pos.toShortString() + " = " + blockState; }
}
