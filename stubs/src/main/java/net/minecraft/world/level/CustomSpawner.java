// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a level's own mob spawner (none are used here).
package net.minecraft.world.level;

public interface CustomSpawner {
}
