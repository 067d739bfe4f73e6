package com.braretor.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// ╔══════════════════════════════════════════════════════════════════╗
// ║ Packets défini le protocole Client↔Serveur via Custom Pkt.       ║
// ╚══════════════════════════════════════════════════════════════════╝

/** Envoyer les réglages de création d'un monde. */
public record SaveWorldPayload(String json, boolean isEdit)
implements CustomPacketPayload {

    /**
     * Channel "braretor:save_world". The same id must be registered on both sides.
     */
    public static final CustomPacketPayload.Type<SaveWorldPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "save_world"));

    public static final StreamCodec<FriendlyByteBuf, SaveWorldPayload> STREAM_CODEC =
        CustomPacketPayload.codec(SaveWorldPayload::write, SaveWorldPayload::new);

    /**
     * The settings JSON uses the default 32767-character limit. Longer text fails to encode or
     * decode, unlike the sync payloads, which allow 327670.
     */
    private SaveWorldPayload(FriendlyByteBuf buf) {
        this(buf.readUtf(), buf.readBoolean());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(json);
        buf.writeBoolean(isEdit);
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
