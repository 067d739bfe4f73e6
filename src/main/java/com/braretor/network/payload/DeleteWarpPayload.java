/*
 * Sends one warp id as a UTF string on "braretor:delete_warp", encoded by write and decoded by the
 * private buffer constructor.
 */
package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Supprimer un warp. */
public record DeleteWarpPayload(String warpId)
implements CustomPacketPayload {

    /**
     * Channel "braretor:delete_warp". The same id must be registered on both sides.
     */
    public static final CustomPacketPayload.Type<DeleteWarpPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "delete_warp"));

    public static final StreamCodec<FriendlyByteBuf, DeleteWarpPayload> STREAM_CODEC =
        CustomPacketPayload.codec(DeleteWarpPayload::write, DeleteWarpPayload::new);

    /**
     * That one string is the whole body, so any field added to write must be read here at the same
     * position.
     */
    private DeleteWarpPayload(FriendlyByteBuf buf) { this(buf.readUtf()); }
    private void write(FriendlyByteBuf buf) { buf.writeUtf(warpId); }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
