/*
 * Registers every custom network payload of the mod with NeoForge and provides the two broadcasts
 * that push the current world and warp lists to clients. Client-to-server handlers run on the main
 * thread through enqueueWork. Each one checks permissions through PermissionUtil, changes worlds,
 * warps or portals through the manager classes, and replies with chat messages. After a change, it
 * calls broadcastWorlds or broadcastWarps, which serialize the whole list to JSON with the shared
 * Gson and send it to each online player. Client handlers parse that JSON, replace the static maps
 * inside WorldConfigManager and WarpManager through reflection (except in single-player), and
 * refresh whichever admin screen is open. onRegisterPayloads must run during
 * RegisterPayloadHandlersEvent, before any of these payloads can be sent or received.
 */
package com.braretor.network;

import com.braretor.BrareTorMod;
import com.braretor.client.gui.PortalManagerScreen;
import com.braretor.client.gui.UnifiedAdminScreen;
import com.braretor.client.gui.WarpManagerScreen;
import com.braretor.client.gui.WorldManagerScreen;
import com.braretor.config.WorldConfig;
import com.braretor.config.WorldConfigManager;
import com.braretor.config.WorldCreationSettings;
import com.braretor.network.payload.CloneWorldPayload;
import com.braretor.network.payload.CreatePortalPayload;
import com.braretor.network.payload.CreateWarpPayload;
import com.braretor.network.payload.DeleteWarpPayload;
import com.braretor.network.payload.DeleteWorldPayload;
import com.braretor.network.payload.GiveWandPayload;
import com.braretor.network.payload.LinkWarpPayload;
import com.braretor.network.payload.OpenWorldManagerPayload;
import com.braretor.network.payload.SaveWorldPayload;
import com.braretor.network.payload.SetPortalSelectionPayload;
import com.braretor.network.payload.SyncWarpsPayload;
import com.braretor.network.payload.SyncWorldsPayload;
import com.braretor.network.payload.TeleportWarpPayload;
import com.braretor.network.payload.TeleportWorldPayload;
import com.braretor.permission.PermissionUtil;
import com.braretor.portal.PortalManager;
import com.braretor.portal.PortalSelectionManager;
import com.braretor.warp.Warp;
import com.braretor.warp.WarpManager;
import com.braretor.world.DynamicWorldManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Gère TOUS les payloads CustomPacketPayload.
 * - Serveur create/delete/clone/teleport/save (interface uniquement)
 * - Sync vers client (types Java génériques -> GSON)
 * - Warps + portails + baguette + portal manager
 */
public class PacketHandler {

    /**
     * One Gson instance serves both directions: the server turns lists into JSON and clients parse
     * it back. The JSON shape therefore follows the field names of WorldCreationSettings,
     * WorldConfig and Warp, so both sides must agree on those classes.
     */
    private static final Gson GSON = new Gson();

    /**
     * Only writes a log line; the real registration happens in onRegisterPayloads when NeoForge
     * fires the event.
     */
    public static void logReady() {
        BrareTorMod.LOGGER.info("[BrareTor] PacketHandler prêt (payloads enregistrés via event)");
    }

    /**
     * Enregistre tous les payloads lors du RegisterPayloadHandlersEvent.
     */
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // All payloads below share the "braretor" namespace and version "1.0.0"; both sides must
        // register the same version for the channel to be accepted.
        PayloadRegistrar registrar = event.registrar("braretor").versioned("1.0.0");

        // ==================== SERVEUR -> Création/Sauvegarde monde (interface uniquement) ====================
        registrar.playToServer(
                SaveWorldPayload.TYPE,
                SaveWorldPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The cast holds because playToServer handlers only receive packets sent by a
                    // client, whose sender on the server is a ServerPlayer. enqueueWork moves the
                    // body onto the server thread, so the managers are only touched there.
                    ServerPlayer player = (ServerPlayer) context.player();
                    try {
                        WorldCreationSettings settings = GSON.fromJson(payload.json(), WorldCreationSettings.class);
                        // A null result from fromJson or a missing id stops the handler before any
                        // world code runs.
                        if (settings == null || settings.id == null) {
                            player.sendSystemMessage(Component.literal("§cDonnées monde invalides"));
                            return;
                        }
                        // normalisation ID
                        settings.id = settings.id.toLowerCase().replaceAll("[^a-z0-9_\\-]", "_");
                        // The id is lowercased and then every character outside a-z, 0-9, '_' and
                        // '-' becomes '_'. For example, "My World!" becomes "my_world_".
                        // Validation runs on that normalized form, and the error text gives the
                        // rule to the player.
                        if (!WorldConfigManager.isValidId(settings.id)) {
                            player.sendSystemMessage(Component.literal("§cID invalide (3-32 a-z0-9_-)"));
                            return;
                        }

                        // Editing and creating share the payload; isEdit picks the branch. Editing
                        // returns early, so it never reaches the create-only existence check.
                        if (payload.isEdit()) {
                            // Either the specific node or the general admin node is enough; the
                            // same two-node pattern guards clone, warp and portal actions below.
                            if (!PermissionUtil.has(player, "braretor.world.edit") && !PermissionUtil.has(player, "braretor.admin")) {
                                player.sendSystemMessage(Component.literal("§cPas de permission: braretor.world.edit"));
                                return;
                            }
                            // updateWorld reports success as a boolean, and only a true result
                            // triggers the confirmation and the world broadcast.
                            if (DynamicWorldManager.get().updateWorld(player.server, settings.id, settings)) {
                                player.sendSystemMessage(Component.literal(
                                        "§a✓ Monde '" + settings.id + "' mis à jour et régénéré ! §7(Seed=" + settings.seed + ", Dim=" + settings.dimension + ", Type=" + settings.worldType + ")"));
                                // Sends the full world list to every player, so other open
                                // managers pick up the change as well.
                                broadcastWorlds(player.server);
                            } else {
                                player.sendSystemMessage(Component.literal("§cÉchec modification"));
                            }
                            return;
                        }

                        // CRÉATION
                        if (!PermissionUtil.canCreateWorld(player)) {
                            player.sendSystemMessage(Component.literal("§cPas de permission: braretor.world.create"));
                            return;
                        }

                        // Checked after normalization, so "My World!" is refused when "my_world_"
                        // already exists.
                        if (WorldConfigManager.exists(settings.id)) {
                            player.sendSystemMessage(Component.literal("§cUn monde avec cet ID existe déjà !"));
                            return;
                        }

                        // newLevel may be null; the diagnostics below guard each use of it.
                        ServerLevel newLevel = DynamicWorldManager.get().createWorld(player.server, settings);

                        // DEBUG : vérifie le seed appliqué
                        try {
                            // -1 stands for "no level" in the logs, so a missing level still gives
                            // a value to compare against the global seed.
                            long levelSeed = newLevel != null ? newLevel.getSeed() : -1L;
                            long globalSeed = player.server.getWorldData().worldGenOptions().seed();
                            // The generator's simple class name is logged only when the level, its
                            // chunk source and its generator are all present; otherwise the log
                            // shows "unknown".
                            String genClass = (newLevel != null && newLevel.getChunkSource() != null && newLevel.getChunkSource().getGenerator() != null)
                                    ? newLevel.getChunkSource().getGenerator().getClass().getSimpleName() : "unknown";

                            BrareTorMod.LOGGER.info("[DEBUG-SEED] Monde '{}' créé: Seed config={} | level.getSeed()={} | global={} | gen={} | type={} dim={} | cfgSeed={}",
                                    settings.id, settings.seed, levelSeed, globalSeed, genClass, settings.worldType, settings.dimension, settings.seed);

                            // FLAT et VOID sont plats par conception : le seed n'y change pas le relief.
                            if (settings.worldType == WorldCreationSettings.WorldType.FLAT || settings.worldType == WorldCreationSettings.WorldType.VOID) {
                                BrareTorMod.LOGGER.info("[DEBUG-SEED] {} est FLAT/VOID: terrain plat/vide identique par design, seed n'affecte que structures. Pour relief différent, utilise DEFAULT", settings.id, settings.worldType);
                            }

                            // Compares the new level's seed to the seed of the server's main
                            // world-gen options, and logs a warning when they are equal or an info
                            // line when they differ.
                            if (levelSeed == globalSeed) {
                                BrareTorMod.LOGGER.warn("[DEBUG-SEED] {} levelSeed == globalSeed ! Seed non différencié (BUG) - level.getSeed() n'est pas custom", settings.id);
                            } else {
                                BrareTorMod.LOGGER.info("[DEBUG-SEED] {} Seeds différenciés OK (levelSeed != global)", settings.id);
                            }

                            // Check hauteurs du terrain généré
                            if (newLevel != null) {
                                // The heights come from the generator's WORLD_SURFACE_WG heightmap
                                // at two fixed columns, (0,0) and (100,100), so no chunk has to be
                                // loaded to read them.
                                RandomState rs = newLevel.getChunkSource().randomState();
                                int h0 = newLevel.getChunkSource().getGenerator().getBaseHeight(0, 0, Heightmap.Types.WORLD_SURFACE_WG, newLevel, rs);
                                int h100 = newLevel.getChunkSource().getGenerator().getBaseHeight(100, 100, Heightmap.Types.WORLD_SURFACE_WG, newLevel, rs);

                                // Compare avec overworld pour voir si c'est vraiment le même seed
                                int ow0 = player.server.overworld().getChunkSource().getGenerator().getBaseHeight(0, 0, Heightmap.Types.WORLD_SURFACE_WG, player.server.overworld(), player.server.overworld().getChunkSource().randomState());
                                int ow100 = player.server.overworld().getChunkSource().getGenerator().getBaseHeight(100, 100, Heightmap.Types.WORLD_SURFACE_WG, player.server.overworld(), player.server.overworld().getChunkSource().randomState());

                                BrareTorMod.LOGGER.info("[DEBUG-SEED] Hauteur custom {} 0,0={} 100,100={} | overworld 0,0={} 100,100={} | diff0={} diff100={}",
                                        settings.id, h0, h100, ow0, ow100, h0 != ow0, h100 != ow100);

                                // A warning is logged only when both columns match the overworld;
                                // a match in just one column is treated as chance.
                                if (h0 == ow0 && h100 == ow100) {
                                    BrareTorMod.LOGGER.warn("[DEBUG-SEED] {} hauteurs identiques à l'overworld → seed NON appliqué au terrain !", settings.id);
                                }
                            }

                            // DEBUG DRAGON (END only)
                            if (settings.dimension == WorldCreationSettings.DimensionType.END) {
                                // The private field is read by name through reflection. If it
                                // cannot be found or read, the error is logged and creation goes
                                // on.
                                try {
                                    // lire champ privé dragonFight via réflexion (champ existe dans ServerLevel)
                                    Field f = ServerLevel.class.getDeclaredField("dragonFight");
                                    f.setAccessible(true);
                                    Object dragonFight = newLevel != null ? f.get(newLevel) : null;
                                    BrareTorMod.LOGGER.info("[DEBUG-DRAGON] END {} dragonFight={}", settings.id, dragonFight != null ? "OK" : "NULL (bug)");
                                } catch (Exception e) {
                                    BrareTorMod.LOGGER.error("[DEBUG-DRAGON] check err", e);
                                }
                            }

                            // Only a log line; nothing in this handler changes block protection.
                            BrareTorMod.LOGGER.info("[DEBUG] Monde custom {} cassage de bloc: protection désactivée via WorldProtectionHandler", settings.id);
                        } catch (Exception ex) {
                            // This catch keeps any failure in the diagnostics from skipping the
                            // success messages and the broadcast below.
                            BrareTorMod.LOGGER.error("[DEBUG] erreur check seed", ex);
                        }

                        // These messages are sent once the diagnostics are done, whatever they
                        // logged.
                        player.sendSystemMessage(Component.literal(
                                "§a✓ Monde '" + settings.id + "' créé ! Seed=" + settings.seed + " (" + settings.worldType + "/" + settings.dimension + ")"));
                        player.sendSystemMessage(Component.literal("§7Fais §fTP §7dans le gestionnaire pour y aller. Redémarrage non nécessaire."));
                        broadcastWorlds(player.server);
                    } catch (Exception e) {
                        BrareTorMod.LOGGER.error("[Packet] SaveWorld error", e);
                        player.sendSystemMessage(Component.literal("§cErreur sauvegarde monde: " + e.getMessage()));
                    }
                })
        );

        // ==================== SERVEUR -> Suppression ====================
        registrar.playToServer(
                DeleteWorldPayload.TYPE,
                DeleteWorldPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ServerPlayer p = (ServerPlayer) context.player();
                    // The delete permission is checked before the payload is read.
                    if (!PermissionUtil.canDeleteWorld(p)) {
                        p.sendSystemMessage(Component.literal("§cPas de permission: braretor.world.delete"));
                        return;
                    }
                    // The id is only lowercased, not sanitized as on create, so it must already be
                    // in stored form to match.
                    String id = payload.worldId().toLowerCase();
                    // Whether a world was found is known only from the boolean result; false is
                    // reported as "not found".
                    if (DynamicWorldManager.get().deleteWorld(p.server, id, true)) {
                        p.sendSystemMessage(Component.literal("§a✓ Monde '" + id + "' supprimé (fichiers + warps liés)"));
                        // Both lists are resent after a delete, which keeps clients current if
                        // deleteWorld also removed warps.
                        broadcastWorlds(p.server);
                        broadcastWarps(p.server);
                    } else {
                        p.sendSystemMessage(Component.literal("§cMonde introuvable: " + id));
                    }
                })
        );

        // ==================== SERVEUR -> Clonage ====================
        registrar.playToServer(
                CloneWorldPayload.TYPE,
                CloneWorldPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ServerPlayer p = (ServerPlayer) context.player();
                    if (!PermissionUtil.has(p, "braretor.world.clone") && !PermissionUtil.has(p, "braretor.admin")) {
                        p.sendSystemMessage(Component.literal("§cPas de permission: braretor.world.clone"));
                        return;
                    }
                    try {
                        // The source is lowercased only, while the new id goes through the same
                        // sanitization and validation as on create. For example, "Copy 2" becomes
                        // "copy_2".
                        String src = payload.sourceId().toLowerCase();
                        String dst = payload.newId().toLowerCase().replaceAll("[^a-z0-9_\\-]", "_");
                        if (!WorldConfigManager.isValidId(dst)) {
                            p.sendSystemMessage(Component.literal("§cNouvel ID invalide"));
                            return;
                        }
                        // The call's result is not read, so a failure reaches the player only if
                        // it throws; the catch below shows its message.
                        DynamicWorldManager.get().cloneWorld(p.server, src, dst, null);
                        p.sendSystemMessage(Component.literal("§a✓ Clone créé: " + src + " → " + dst + " (region/ copiés)"));
                        broadcastWorlds(p.server);
                    } catch (Exception e) {
                        p.sendSystemMessage(Component.literal("§cErreur clone: " + e.getMessage()));
                    }
                })
        );

        // ==================== SERVEUR -> TP ====================
        registrar.playToServer(
                TeleportWorldPayload.TYPE,
                TeleportWorldPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ServerPlayer p = (ServerPlayer) context.player();
                    // This handler checks no permission itself; teleportToWorld decides, and any
                    // false result is shown as "world not found".
                    if (!DynamicWorldManager.get().teleportToWorld(p, payload.worldId())) {
                        p.sendSystemMessage(Component.literal("§cMonde introuvable: " + payload.worldId()));
                    }
                })
        );

        // ==================== SERVEUR -> Warp creation ====================
        registrar.playToServer(
                CreateWarpPayload.TYPE,
                CreateWarpPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ServerPlayer p = (ServerPlayer) context.player();
                    if (!PermissionUtil.has(p, "braretor.warp.create") && !PermissionUtil.has(p, "braretor.admin")) {
                        p.sendSystemMessage(Component.literal("§cPas de perm: braretor.warp.create"));
                        return;
                    }
                    // Trimming comes first, so a name of only spaces counts as empty and is
                    // refused.
                    String name = payload.name().trim();
                    if (name.isEmpty()) {
                        p.sendSystemMessage(Component.literal("§cNom warp vide"));
                        return;
                    }
                    // Uniqueness is checked on the slug, not the display name, so two names that
                    // slugify the same way conflict.
                    String id = WarpManager.slugify(name);
                    if (WarpManager.exists(id)) {
                        p.sendSystemMessage(Component.literal("§cWarp déjà existant: " + id));
                        return;
                    }
                    // The dimension is stored as its resource location string in "namespace:path"
                    // form.
                    String dim = p.level().dimension().location().toString();
                    // Position and rotation are taken from the player at the moment the packet is
                    // handled.
                    Warp warp = new Warp(id, name, dim, p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
                    WarpManager.add(warp);
                    // Saved to disk before the broadcast, so clients never see a warp that has not
                    // been persisted.
                    WarpManager.saveAll(p.server);
                    // The (int) casts truncate toward zero: x = -3.7 is shown as -3, and 12.9 as
                    // 12.
                    p.sendSystemMessage(Component.literal("§a✓ Warp '" + name + "' créé (" + id + ") à " + (int)p.getX() + " " + (int)p.getY() + " " + (int)p.getZ() + " [" + dim + "]"));
                    broadcastWarps(p.server);
                })
        );

        // ==================== SERVEUR -> Warp delete ====================
        registrar.playToServer(
                DeleteWarpPayload.TYPE,
                DeleteWarpPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ServerPlayer p = (ServerPlayer) context.player();
                    if (!PermissionUtil.has(p, "braretor.warp.delete") && !PermissionUtil.has(p, "braretor.admin")) {
                        p.sendSystemMessage(Component.literal("§cNo perm"));
                        return;
                    }
                    // A null return means no warp had that id; nothing is saved or broadcast then.
                    Warp removed = WarpManager.remove(payload.warpId());
                    if (removed == null) {
                        p.sendSystemMessage(Component.literal("§cWarp introuvable: " + payload.warpId()));
                        return;
                    }
                    // Every remaining warp drops its link to the removed id, so no warp keeps a
                    // link to one that is gone.
                    for (Warp w : WarpManager.getAll()) {
                        w.unlink(payload.warpId());
                    }
                    WarpManager.saveAll(p.server);
                    p.sendSystemMessage(Component.literal("§a✓ Warp supprimé: " + payload.warpId()));
                    broadcastWarps(p.server);
                })
        );

        // ==================== SERVEUR -> Lien warp/portail (création ou retrait des liens) ====================
        registrar.playToServer(
                LinkWarpPayload.TYPE,
                LinkWarpPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ServerPlayer p = (ServerPlayer) context.player();
                    if (!PermissionUtil.has(p, "braretor.warp.link") && !PermissionUtil.has(p, "braretor.admin")) {
                        p.sendSystemMessage(Component.literal("§cNo perm: braretor.warp.link"));
                        return;
                    }
                    // Exceptions from WarpManager are shown to the player as a bare message;
                    // nothing is logged.
                    try {
                        String source = payload.source();
                        String dest = payload.dest();
                        // Only a non-empty dest other than "__UNLINK__" names a single link. With
                        // link set, that link is created both ways; without link, the same
                        // dest removes the link instead of adding a one-way one. A null, empty or
                        // "__UNLINK__" dest falls to the last branch and strips every link to and
                        // from source.
                        if (payload.link() && dest != null && !dest.isEmpty() && !dest.equals("__UNLINK__")) {
                            // TWO_WAY asks WarpManager to create the link in both directions in
                            // one call, on the server given.
                            WarpManager.link(source, dest, Warp.LinkType.TWO_WAY, p.server);
                            p.sendSystemMessage(Component.literal("§a✓ Lien Aller-Retour (2 sens) créé : " + source + " ⇄ " + dest));
                            broadcastWarps(p.server);
                        } else if (dest != null && !dest.isEmpty() && !dest.equals("__UNLINK__")) {
                            // retire juste ce lien (direction)
                            WarpManager.unlink(source, dest, p.server);
                            // retire aussi l'inverse si la destination pointe vers la source
                            Warp destWarp = WarpManager.get(dest);
                            // The reverse link is removed only when the destination exists and
                            // points back at the source; a one-way link is removed on one side
                            // only.
                            if (destWarp != null && destWarp.isLinkedTo(source)) {
                                WarpManager.unlink(dest, source, p.server);
                            }
                            p.sendSystemMessage(Component.literal("§a✓ Lien retiré : " + source + " ⇄ " + dest));
                            broadcastWarps(p.server);
                        } else {
                            // retire TOUS les liens et la relation pour ce warp/portail
                            Warp src = WarpManager.get(source);
                            if (src != null) {
                                // 1. Retire toutes les destinations de lien
                                for (String linked : new ArrayList<>(src.linkedTo)) {
                                    WarpManager.unlink(source, linked, p.server);
                                }
                                // 2. Retire les relations (si autres warps pointent vers celui-ci)
                                for (Warp other : WarpManager.getAll()) {
                                    if (other.isLinkedTo(source)) {
                                        WarpManager.unlink(other.id, source, p.server);
                                    }
                                }
                                p.sendSystemMessage(Component.literal("§a✓ Tous les liens du portail/warp '" + src.name + "' ont été retirés"));
                            }
                            broadcastWarps(p.server);
                        }
                    } catch (Exception e) {
                        p.sendSystemMessage(Component.literal("§c" + e.getMessage()));
                    }
                })
        );

        // ==================== SERVEUR -> TP warp ====================
        registrar.playToServer(
                TeleportWarpPayload.TYPE,
                TeleportWarpPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ServerPlayer p = (ServerPlayer) context.player();
                    // Both a missing warp and a refused teleport come back as false, so one
                    // message covers both cases.
                    if (!WarpManager.teleport(p, payload.warpId())) {
                        p.sendSystemMessage(Component.literal("§cWarp introuvable ou permission refusée"));
                    }
                })
        );

        // ==================== SERVEUR -> Création portail ====================
        registrar.playToServer(
                CreatePortalPayload.TYPE,
                CreatePortalPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ServerPlayer p = (ServerPlayer) context.player();
                    // Creating a portal uses the warp-link permission, not a separate portal node.
                    if (!PermissionUtil.has(p, "braretor.warp.link") && !PermissionUtil.has(p, "braretor.admin")) {
                        p.sendSystemMessage(Component.literal("§cPas de perm portail"));
                        return;
                    }
                    // An empty string from the client means "not given" and becomes null before
                    // the call.
                    String pname = payload.portalName().isEmpty() ? null : payload.portalName();
                    String linked = payload.linkedWarpId().isEmpty() ? null : payload.linkedWarpId();
                    // si pas de nom explicite mais un lié, utilise l'id du warp lié
                    if (pname == null && linked != null) pname = linked;
                    // The corners come from the payload, not from the positions stored by the
                    // selection handler below. The size rule is known here only from the failure
                    // text.
                    if (!PortalManager.createPortalFromSelection(p, payload.pos1(), payload.pos2(), payload.frameBlock(), pname, linked)) {
                        p.sendSystemMessage(Component.literal("§cÉchec création portail (taille min 1x3, max 32)"));
                    } else {
                        // Portals are broadcast through the warp list, so a new portal shows up in
                        // the warp and portal screens.
                        broadcastWarps(p.server);
                    }
                })
        );

        // ==================== SERVEUR -> Selection portail ====================
        registrar.playToServer(
                SetPortalSelectionPayload.TYPE,
                SetPortalSelectionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ServerPlayer p = (ServerPlayer) context.player();
                    // Corners are stored per player UUID, one slot each for pos1 and pos2. This
                    // handler checks no permission.
                    if (payload.isPos1()) {
                        PortalSelectionManager.setPos1(p.getUUID(), payload.pos());
                    } else {
                        PortalSelectionManager.setPos2(p.getUUID(), payload.pos());
                    }
                    // Echoes the stored corner in short "x, y, z" form so the player can see which
                    // slot changed.
                    p.sendSystemMessage(Component.literal("§7Pos" + (payload.isPos1() ? "1" : "2") + " = " + payload.pos().toShortString()));
                })
        );

        // ==================== SERVEUR -> Baguette ====================
        registrar.playToServer(
                GiveWandPayload.TYPE,
                GiveWandPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ServerPlayer p = (ServerPlayer) context.player();
                    if (!PermissionUtil.has(p, "braretor.warp.link") && !PermissionUtil.has(p, "braretor.admin")) {
                        p.sendSystemMessage(Component.literal("§cPas de perm baguette"));
                        return;
                    }
                    // The wand is a golden axe with a custom name and an empty custom-data tag;
                    // nothing else sets it apart.
                    ItemStack wand = new ItemStack(Items.GOLDEN_AXE);
                    wand.set(DataComponents.CUSTOM_NAME, Component.literal("§6Baguette Portail §7(BrareTor)"));
                    wand.set(DataComponents.CUSTOM_DATA, CustomData.of(new CompoundTag()));
                    // Inventory.add returns false when the stack does not fit. The wand is then
                    // not given, rather than dropped on the ground.
                    if (!p.getInventory().add(wand)) {
                        p.sendSystemMessage(Component.literal("§cInventaire plein : baguette non donnée"));
                        return;
                    }
                    p.sendSystemMessage(Component.literal("§a✨ Baguette portail donnée ! §7Clic gauche/droit ou utilise l'interface Portails"));
                })
        );

        // ==================== CLIENT <- sync mondes (List via GSON) ====================
        registrar.playToClient(
                SyncWorldsPayload.TYPE,
                SyncWorldsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    try {
                        // The TypeToken keeps the full List<WorldConfig> type. Without it, Gson
                        // would build plain maps instead of WorldConfig objects.
                        Type t = new TypeToken<List<WorldConfig>>() {}.getType();
                        List<WorldConfig> list = GSON.fromJson(payload.json(), t);
                        // A null parse result leaves the client map and the screens untouched.
                        if (list != null) {
                            // WORLDS is a private static field, so it is opened with setAccessible
                            // and read with a null instance.
                            Field f = WorldConfigManager.class.getDeclaredField("WORLDS");
                            f.setAccessible(true);
                            @SuppressWarnings("unchecked")
                            Map<String, WorldConfig> m = (Map<String, WorldConfig>) f.get(null);
                            // In single-player this is the integrated server's own map, already
                            // current, and its thread reads it: it is left alone.
                            if (!Minecraft.getInstance().hasSingleplayerServer()) {
                                // The map is cleared and then refilled, so worlds removed on the
                                // server also vanish on the client. Entries are keyed by their id
                                // as received.
                                m.clear();
                                for (WorldConfig wc : list) {
                                    m.put(wc.id, wc);
                                }
                            }
                            // refresh UI si ouverte
                            var mc = Minecraft.getInstance();
                            if (mc.screen instanceof WorldManagerScreen wms) wms.refresh();
                            if (mc.screen instanceof UnifiedAdminScreen uas) uas.refresh();
                        }
                    } catch (Exception e) {
                        BrareTorMod.LOGGER.error("[SyncWorlds] client error", e);
                    }
                })
        );

        // ==================== CLIENT <- sync warps (List) ====================
        registrar.playToClient(
                SyncWarpsPayload.TYPE,
                SyncWarpsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    try {
                        // Same TypeToken approach as the world sync, here producing Warp objects.
                        Type t = new TypeToken<List<Warp>>() {}.getType();
                        List<Warp> list = GSON.fromJson(payload.json(), t);
                        if (list != null) {
                            Field f = WarpManager.class.getDeclaredField("WARPS");
                            f.setAccessible(true);
                            @SuppressWarnings("unchecked")
                            Map<String, Warp> m = (Map<String, Warp>) f.get(null);
                            // Left alone in single-player, as the world map above.
                            if (!Minecraft.getInstance().hasSingleplayerServer()) {
                                m.clear();
                                for (Warp w : list) {
                                    // Keys are lowercased here, so lookups by lowercase id work
                                    // whatever case the server sent.
                                    m.put(w.id.toLowerCase(), w);
                                }
                            }
                            var mc = Minecraft.getInstance();
                            if (mc.screen instanceof WarpManagerScreen wms) {
                                try {
                                    // rebuildInternal is looked up by name and called through
                                    // reflection. Any failure is ignored, so the
                                    // UnifiedAdminScreen refresh below still runs.
                                    Method rebuild = wms.getClass().getDeclaredMethod("rebuildInternal");
                                    rebuild.setAccessible(true);
                                    rebuild.invoke(wms);
                                } catch (Exception ignored) {}
                            }
                            if (mc.screen instanceof PortalManagerScreen pms) {
                                try {
                                    // Same reflective rebuild for the portal screen; a failure
                                    // here is also ignored.
                                    Method rebuild = pms.getClass().getDeclaredMethod("rebuildInternal");
                                    rebuild.setAccessible(true);
                                    rebuild.invoke(pms);
                                } catch (Exception ignored) {}
                            }
                            if (mc.screen instanceof UnifiedAdminScreen uas) uas.refresh();
                        }
                    } catch (Exception e) {
                        BrareTorMod.LOGGER.error("[SyncWarps] client error", e);
                    }
                })
        );

        // ==================== CLIENT <- /cw open ====================
        registrar.playToClient(
                OpenWorldManagerPayload.TYPE,
                OpenWorldManagerPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> Minecraft.getInstance().setScreen(new WorldManagerScreen()))
        );

        // The count is a literal; it matches the 14 registrations above and must be changed by
        // hand.
        BrareTorMod.LOGGER.info("[BrareTor] {} payloads enregistrés (100% interface, 0 commande nécessaire)", 14);
    }

    // ==================== BROADCAST ====================

    public static void broadcastWorlds(MinecraftServer server) {
        // Copies the full world list, turns it into JSON and sends one payload to every player
        // online at that moment. Errors are logged rather than thrown, so a failed broadcast never
        // undoes the change that called it.
        try {
            List<WorldConfig> list = new ArrayList<>(WorldConfigManager.getAll());
            String json = GSON.toJson(list);
            SyncWorldsPayload payload = new SyncWorldsPayload(json);
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(sp, payload);
            }
        } catch (Exception e) {
            BrareTorMod.LOGGER.error("[BroadcastWorlds] error", e);
        }
    }

    /**
     * Same as broadcastWorlds but for warps, portals included. The same payload object is sent to
     * each player, and any error is logged without being rethrown.
     */
    public static void broadcastWarps(MinecraftServer server) {
        try {
            // Copied into a fresh list before serialization, so Gson works on a plain list of what
            // getAll returned.
            List<Warp> list = new ArrayList<>(WarpManager.getAll());
            String json = GSON.toJson(list);
            SyncWarpsPayload payload = new SyncWarpsPayload(json);
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(sp, payload);
            }
        } catch (Exception e) {
            BrareTorMod.LOGGER.error("[BroadcastWarps] error", e);
        }
    }
}
