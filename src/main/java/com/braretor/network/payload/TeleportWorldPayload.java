/*
 * Sends one world id string as a custom network payload, with STREAM_CODEC pairing write for
 * encoding and the private buffer constructor for decoding, and type() returning TYPE so the
 * payload resolves to its registered handler.
 */
package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeleportWorldPayload(String worldId) implements CustomPacketPayload {

    /**
     * Both sides must register the same braretor:tp_world id.
     */
    public static final CustomPacketPayload.Type<TeleportWorldPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "tp_world"));

    public static final StreamCodec<FriendlyByteBuf, TeleportWorldPayload> STREAM_CODEC =
            CustomPacketPayload.codec(TeleportWorldPayload::write, TeleportWorldPayload::new);

    /**
     * Mirrors write exactly by reading one UTF string; any extra field must be written and read in
     * the same order on both sides.
     */
    private TeleportWorldPayload(FriendlyByteBuf buf) {
        this(buf.readUtf());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(worldId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
