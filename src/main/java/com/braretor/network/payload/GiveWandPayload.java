package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Demander au serveur de donner la baguette de portail. */
public record GiveWandPayload()
implements CustomPacketPayload {

    /**
     * Channel "braretor:give_wand". The same id must be registered on both sides.
     */
    public static final CustomPacketPayload.Type<GiveWandPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "give_wand"));

    public static final StreamCodec<FriendlyByteBuf, GiveWandPayload> STREAM_CODEC =
        CustomPacketPayload.codec(GiveWandPayload::write, GiveWandPayload::new);

    /**
     * No fields, so nothing is read or written. The packet type alone carries the request.
     */
    private GiveWandPayload(FriendlyByteBuf buf) { this(); }
    private void write(FriendlyByteBuf buf) { /* rien */ }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
