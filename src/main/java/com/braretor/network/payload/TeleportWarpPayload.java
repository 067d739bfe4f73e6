/*
 * Carries one warp id string as a custom network payload: STREAM_CODEC encodes it through write
 * and decodes it through the private buffer constructor, while type() returns TYPE so the
 * receiving side can match it to its registered handler.
 */
package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeleportWarpPayload(String warpId) implements CustomPacketPayload {

    /**
     * Both sides must register the same braretor:tp_warp id.
     */
    public static final CustomPacketPayload.Type<TeleportWarpPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "tp_warp"));

    public static final StreamCodec<FriendlyByteBuf, TeleportWarpPayload> STREAM_CODEC =
            CustomPacketPayload.codec(TeleportWarpPayload::write, TeleportWarpPayload::new);

    /**
     * Reads back the single UTF string that write puts on the buffer; if a field is added, both
     * methods must change together in the same order.
     */
    private TeleportWarpPayload(FriendlyByteBuf buf) {
        this(buf.readUtf());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(warpId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
