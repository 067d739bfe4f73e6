/*
 * Sends a single warp name as one UTF string on "braretor:create_warp"; STREAM_CODEC pairs write
 * with the private buffer constructor.
 */
package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Créer un warp. */
public record CreateWarpPayload(String name)
implements CustomPacketPayload {

    /**
     * Channel "braretor:create_warp". The same id must be registered on both sides.
     */
    public static final CustomPacketPayload.Type<CreateWarpPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "create_warp"));

    public static final StreamCodec<FriendlyByteBuf, CreateWarpPayload> STREAM_CODEC =
        CustomPacketPayload.codec(CreateWarpPayload::write, CreateWarpPayload::new);

    /**
     * Both readUtf and writeUtf here use the buffer's default maximum string length, so a longer
     * name fails to encode or decode.
     */
    private CreateWarpPayload(FriendlyByteBuf buf) { this(buf.readUtf()); }
    private void write(FriendlyByteBuf buf) { buf.writeUtf(name); }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
