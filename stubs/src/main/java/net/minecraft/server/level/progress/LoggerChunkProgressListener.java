// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: logs spawn chunk loading (the stand-in logs nothing).
package net.minecraft.server.level.progress;

public class LoggerChunkProgressListener implements ChunkProgressListener {
    private final int radius;

    private LoggerChunkProgressListener(int radius) { this.radius = radius; }

    public static LoggerChunkProgressListener create(int radius) { return new LoggerChunkProgressListener(radius); }

    @Override public String toString() { return "LoggerChunkProgressListener{radius=" + radius + "}"; }
}
