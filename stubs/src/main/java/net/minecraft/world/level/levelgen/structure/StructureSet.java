// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a set of structures placed together.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record StructureSet(List<ResourceLocation> structures) {
}
