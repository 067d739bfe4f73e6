// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the data of a further level, read from the
// overworld's (the spawn point is the overworld's and cannot be changed here).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public class DerivedLevelData implements ServerLevelData {
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) { this.wrapped = wrapped; }

    @Override public BlockPos getSpawnPos() { return wrapped.getSpawnPos(); }
    @Override public void setSpawn(BlockPos pos) {}
}
