// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: why chunks are kept loaded.
package net.minecraft.server.level;

import net.minecraft.util.Unit;

public record TicketType<T>(String name) {
    public static final TicketType<Unit> START = new TicketType<>("start");
}
