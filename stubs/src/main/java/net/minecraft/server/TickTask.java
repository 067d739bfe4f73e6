// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: work the server runs once it reaches a tick.
package net.minecraft.server;

public record TickTask(int tick, Runnable runnable) implements Runnable {
    public int getTick() { return tick; }

    @Override public void run() { runnable.run(); }
}
