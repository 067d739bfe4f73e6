// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a level's saved data (its spawn point).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface ServerLevelData {
    BlockPos getSpawnPos();

    void setSpawn(BlockPos pos);
}
