package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Envoyer la liste de tous les warps au client. */
public record SyncWarpsPayload(String json) implements CustomPacketPayload {

    /**
     * Channel "braretor:sync_warps". The same id must be registered on both sides.
     */
    public static final CustomPacketPayload.Type<SyncWarpsPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "sync_warps"));

    public static final StreamCodec<FriendlyByteBuf, SyncWarpsPayload> STREAM_CODEC =
        CustomPacketPayload.codec(SyncWarpsPayload::write, SyncWarpsPayload::new);

    // Longueur maximale du JSON : 327670 caractères
    private SyncWarpsPayload(FriendlyByteBuf buf) {
        // The read limit must equal the write limit. 327670 is ten times the default 32767.
        this(buf.readUtf(327670));
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(json, 327670);
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
