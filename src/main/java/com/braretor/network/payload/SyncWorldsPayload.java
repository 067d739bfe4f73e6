package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Envoyer la liste complète des mondes au client. */
public record SyncWorldsPayload(String json) implements CustomPacketPayload {

    /**
     * Channel "braretor:sync_worlds". The same id must be registered on both sides.
     */
    public static final CustomPacketPayload.Type<SyncWorldsPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "sync_worlds"));

    public static final StreamCodec<FriendlyByteBuf, SyncWorldsPayload> STREAM_CODEC =
        CustomPacketPayload.codec(SyncWorldsPayload::write, SyncWorldsPayload::new);

    // Longueur maximale du JSON : 327670 caractères
    private SyncWorldsPayload(FriendlyByteBuf buf) {
        // The read limit must equal the write limit. 327670 is ten times the default 32767, which
        // leaves room for the full world list.
        this(buf.readUtf(327670));
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(json, 327670);
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
