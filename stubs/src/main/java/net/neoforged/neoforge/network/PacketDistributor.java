// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: sends payloads. Client and integrated server share this JVM, so a payload is encoded with its
// codec into a buffer, decoded again and handed to the handler registered for the other side.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** To the server, from the local player. */
    public static void sendToServer(CustomPacketPayload payload) {
        deliver(payload, true, Minecraft.getInstance().player.serverPlayer());
    }

    /** To one player's client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        int size = deliver(payload, false, Minecraft.getInstance().player);
        player.show("packet", payload.type().id() + " (" + size + " bytes)");
    }

    @SuppressWarnings("unchecked")
    private static <T> int deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + " handler for payload " + payload.type().id());
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        int size = buffer.readableBytes();
        T decoded = registration.codec().decode(buffer);
        registration.handler().handle(decoded, new IPayloadContext() {
            @Override public CompletableFuture<Void> enqueueWork(Runnable work) { return CompletableFuture.runAsync(work, Runnable::run); }
            @Override public Player player() { return receiver; }
        });
        return size;
    }

    private PacketDistributor() {}
}
