/*
 * Sends the id of a custom world to delete on "braretor:delete_world", with a single UTF string as
 * the whole packet body, written and read through STREAM_CODEC.
 */
package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Supprimer un monde custom par son ID. */
public record DeleteWorldPayload(String worldId)
implements CustomPacketPayload {

    /**
     * Channel "braretor:delete_world". The same id must be registered on both sides.
     */
    public static final CustomPacketPayload.Type<DeleteWorldPayload> TYPE =
        new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("braretor", "delete_world"));

    public static final StreamCodec<FriendlyByteBuf, DeleteWorldPayload> STREAM_CODEC =
        CustomPacketPayload.codec(DeleteWorldPayload::write, DeleteWorldPayload::new);

    /**
     * Reading and writing both use the default readUtf and writeUtf length limit, so the two ends
     * accept the same id lengths.
     */
    private DeleteWorldPayload(FriendlyByteBuf buf) { this(buf.readUtf()); }
    private void write(FriendlyByteBuf buf) { buf.writeUtf(worldId); }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
