// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the blocks of one chunk, in 16-high sections
// that are made on first write, with the chunk's saved data tag.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess {
    private final ChunkPos pos;
    private final int minY;
    private final BlockState[][] sections;
    private final CompoundTag data;
    private boolean unsaved;

    public ChunkAccess(ChunkPos pos, LevelHeightAccessor height, CompoundTag data) {
        this.pos = pos;
        this.minY = height.getMinBuildHeight();
        this.sections = new BlockState[height.getHeight() >> 4][];
        this.data = data;
    }

    public ChunkPos getPos() { return pos; }

    public int getMinBuildHeight() { return minY; }

    public int getMaxBuildHeight() { return minY + (sections.length << 4); }

    public BlockState getBlockState(BlockPos p) { return getBlockState(p.getX() & 15, p.getY(), p.getZ() & 15); }

    public BlockState getBlockState(int x, int y, int z) {
        if (y < minY || y >= getMaxBuildHeight()) return Blocks.AIR.defaultBlockState();
        BlockState[] section = sections[(y - minY) >> 4];
        BlockState state = section == null ? null : section[index(x, y, z)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Returns the previous state, or null when outside the chunk's height. */
    public BlockState setBlockState(BlockPos p, BlockState state, boolean isMoving) {
        int x = p.getX() & 15, y = p.getY(), z = p.getZ() & 15;
        if (y < minY || y >= getMaxBuildHeight()) return null;
        BlockState old = getBlockState(x, y, z);
        int s = (y - minY) >> 4;
        if (sections[s] == null) sections[s] = new BlockState[4096];
        sections[s][index(x, y, z)] = state;
        unsaved = true;
        return old;
    }

    private int index(int x, int y, int z) { return ((y - minY) & 15) << 8 | z << 4 | x; }

    /** The tag saved with the chunk; ChunkDataEvent listeners read and write it. */
    public CompoundTag getData() { return data; }

    public boolean isUnsaved() { return unsaved; }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
}
