// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a level's named random sequences (unused here).
package net.minecraft.world;

public class RandomSequences {
}
