/*
 * Sends one corner of a portal selection on "braretor:set_portal_sel": a block position, plus a
 * flag telling whether it is the first or the second corner.
 */
package com.braretor.network.payload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Position d'un coin de la sélection de portail (pos1 ou pos2). */
public record SetPortalSelectionPayload(BlockPos pos, boolean isPos1)
implements CustomPacketPayload {

    /**
     * Channel "braretor:set_portal_sel". The same id must be registered on both sides.
     */
    public static final CustomPacketPayload.Type<SetPortalSelectionPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "set_portal_sel"));

    public static final StreamCodec<FriendlyByteBuf, SetPortalSelectionPayload> STREAM_CODEC =
        CustomPacketPayload.codec(SetPortalSelectionPayload::write, SetPortalSelectionPayload::new);

    /**
     * Reads the position before the flag, matching write. A true flag marks the position as pos1
     * and a false flag marks it as pos2, so reversing the order would break decoding.
     */
    private SetPortalSelectionPayload(FriendlyByteBuf buf) {
        this(buf.readBlockPos(), buf.readBoolean());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeBoolean(isPos1);
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
