// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the kind of a dimension (only its name here).
package net.minecraft.world.level.dimension;

public record DimensionType(String name) {
}
