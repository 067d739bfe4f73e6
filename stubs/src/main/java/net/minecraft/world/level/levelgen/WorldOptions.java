// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the world generation options of a save.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed) {
}
