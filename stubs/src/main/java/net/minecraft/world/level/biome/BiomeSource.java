// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: where a generator's biomes come from.
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    public abstract Set<Holder<Biome>> possibleBiomes();
}
