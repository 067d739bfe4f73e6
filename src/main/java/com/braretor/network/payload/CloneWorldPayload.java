/*
 * Carries a source world id and a new world id as two UTF strings on the "braretor:clone_world"
 * channel; STREAM_CODEC pairs write with the private buffer constructor.
 */
package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Cloner le terrain d'un monde existant dans un nouveau monde. */
public record CloneWorldPayload(String sourceId, String newId)
implements CustomPacketPayload {

    /**
     * Channel "braretor:clone_world". Client and server must register the same id.
     */
    public static final CustomPacketPayload.Type<CloneWorldPayload> TYPE =
        new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("braretor", "clone_world"));

    public static final StreamCodec<FriendlyByteBuf, CloneWorldPayload> STREAM_CODEC =
        CustomPacketPayload.codec(CloneWorldPayload::write, CloneWorldPayload::new);

    /**
     * Reads the strings in the order write puts them, sourceId first; if either side changes that
     * order, the two ids arrive swapped.
     */
    private CloneWorldPayload(FriendlyByteBuf buf) {
        this(buf.readUtf(), buf.readUtf());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(sourceId);
        buf.writeUtf(newId);
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
