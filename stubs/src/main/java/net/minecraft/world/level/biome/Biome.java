// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a biome (only its name matters here).
package net.minecraft.world.level.biome;

public record Biome(String name) {
}
