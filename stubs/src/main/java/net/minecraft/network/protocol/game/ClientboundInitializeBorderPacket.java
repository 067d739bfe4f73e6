// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: sends a world border to a client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.border.WorldBorder;

public class ClientboundInitializeBorderPacket implements Packet<Object> {
    private final double size;

    public ClientboundInitializeBorderPacket(WorldBorder border) { this.size = border.getSize(); }

    @Override public String toString() { return "InitializeBorder size=" + size; }
}
