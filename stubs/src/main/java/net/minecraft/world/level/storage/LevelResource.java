// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a path inside a save folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
