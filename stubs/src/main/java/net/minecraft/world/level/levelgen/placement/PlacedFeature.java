// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a world generation feature with its placement.
package net.minecraft.world.level.levelgen.placement;

public record PlacedFeature(String description) {
}
