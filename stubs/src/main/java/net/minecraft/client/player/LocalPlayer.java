// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the client's own player. Client and integrated
// server share this JVM, so it mirrors its server player's position and shows its chat the same way.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.level(), serverPlayer.getName().getString());
        this.serverPlayer = serverPlayer;
    }

    /** The same player on the integrated server. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    @Override public double getX() { return serverPlayer.getX(); }
    @Override public double getY() { return serverPlayer.getY(); }
    @Override public double getZ() { return serverPlayer.getZ(); }
    @Override public float getYRot() { return serverPlayer.getYRot(); }
    @Override public float getXRot() { return serverPlayer.getXRot(); }

    @Override public void sendSystemMessage(Component message) { serverPlayer.show("chat", message.getString()); }
}
