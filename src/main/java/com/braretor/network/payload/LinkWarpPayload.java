package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Lier deux warps. */
public record LinkWarpPayload(String source, String dest, boolean link)
implements CustomPacketPayload {

    /**
     * Channel "braretor:link_warp". The same id must be registered on both sides.
     */
    public static final CustomPacketPayload.Type<LinkWarpPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "link_warp"));

    public static final StreamCodec<FriendlyByteBuf, LinkWarpPayload> STREAM_CODEC =
        CustomPacketPayload.codec(LinkWarpPayload::write, LinkWarpPayload::new);

    /**
     * Order is source, dest, then link, matching write. Reordering breaks decoding.
     */
    private LinkWarpPayload(FriendlyByteBuf buf) {
        this(buf.readUtf(), buf.readUtf(), buf.readBoolean());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(source);
        buf.writeUtf(dest);
        buf.writeBoolean(link);
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
