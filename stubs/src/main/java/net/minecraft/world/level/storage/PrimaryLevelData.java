// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the save's own data: seed and overworld spawn.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.WorldOptions;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    private final WorldOptions options;
    private BlockPos spawn = new BlockPos(0, 64, 0);

    public PrimaryLevelData(WorldOptions options) { this.options = options; }

    @Override public BlockPos getSpawnPos() { return spawn; }
    /**
     * Takes only the position; the real setSpawn also takes the spawn angle.
     */
    @Override public void setSpawn(BlockPos pos) { spawn = pos; }
    @Override public ServerLevelData overworldData() { return this; }
    @Override public WorldOptions worldGenOptions() { return options; }
}
