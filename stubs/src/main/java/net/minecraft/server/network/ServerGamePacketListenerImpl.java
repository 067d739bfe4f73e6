// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a player's connection; each packet sent is printed.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void send(Packet<?> packet) { player.show("packet", packet.toString()); }
}
