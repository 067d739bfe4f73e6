/*
 * A payload with no fields, registered as braretor:open_world_manager and sent by /cw open so the
 * client opens its world manager. Only its type carries meaning.
 */
package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Ouvrir le gestionnaire de mondes chez le client (/cw open). */
public record OpenWorldManagerPayload()
implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenWorldManagerPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "open_world_manager"));

    public static final StreamCodec<FriendlyByteBuf, OpenWorldManagerPayload> STREAM_CODEC =
        CustomPacketPayload.codec(OpenWorldManagerPayload::write, OpenWorldManagerPayload::new);

    /**
     * The codec calls this on decode. Nothing is read and the record has no components, so the
     * empty body always rebuilds an equal instance.
     */
    private OpenWorldManagerPayload(FriendlyByteBuf buf) { this(); }
    private void write(FriendlyByteBuf buf) { /* rien */ }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
