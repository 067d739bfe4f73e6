// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: told how chunk loading around spawn goes.
package net.minecraft.server.level.progress;

public interface ChunkProgressListener {
}
