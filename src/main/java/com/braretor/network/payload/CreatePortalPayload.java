/*
 * Sends two corner positions, a frame block id, a portal name and a linked warp id on
 * "braretor:create_portal", with write and the buffer constructor keeping the same five-field
 * order.
 */
package com.braretor.network.payload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Créer une association portail = région du monde ↔ warp. */
public record CreatePortalPayload(
    BlockPos pos1,
    BlockPos pos2,
    String frameBlock,
    String portalName,
    String linkedWarpId)
implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CreatePortalPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("braretor", "create_portal"));

    public static final StreamCodec<FriendlyByteBuf, CreatePortalPayload> STREAM_CODEC =
        CustomPacketPayload.codec(CreatePortalPayload::write, CreatePortalPayload::new);

    private CreatePortalPayload(FriendlyByteBuf buf) {
        this(buf.readBlockPos(), buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readUtf());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos1);
        buf.writeBlockPos(pos2);
        // Null strings are replaced before writing, so a decoded payload never holds null here:
        // the frame block becomes "minecraft:obsidian", and the name and warp id become an empty
        // string.
        buf.writeUtf(frameBlock != null ? frameBlock : "minecraft:obsidian");
        buf.writeUtf(portalName != null ? portalName : "");
        buf.writeUtf(linkedWarpId != null ? linkedWarpId : "");
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    
    // Constructeur de compatibilité (utilise le warpId comme nom de portail)
    public static CreatePortalPayload ofLegacy(BlockPos pos1, BlockPos pos2, String frameBlock, String warpId) {
        // The warp id fills both the portal name and the linked warp id, e.g. warpId "spawn" gives
        // a portal named "spawn" linked to warp "spawn".
        return new CreatePortalPayload(pos1, pos2, frameBlock, warpId, warpId);
    }
}
