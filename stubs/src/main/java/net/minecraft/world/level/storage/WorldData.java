// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the data of a whole save.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.levelgen.WorldOptions;

public interface WorldData {
    ServerLevelData overworldData();

    WorldOptions worldGenOptions();
}
