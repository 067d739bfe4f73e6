/*
 * Turns a box selected between two corners into a portal: frame blocks go on the border, custom
 * portal blocks go inside, and a warp records the box, the frame block and the dimension,
 * optionally linked two-way to an existing warp. On the server, every fifth player tick looks for
 * a warp whose box contains the player, refills the interior, checks the frame and teleports the
 * player to the first linked warp. After a successful teleport the player stays in an arrival set
 * until they step out of every portal box, then gets an 800 ms cooldown, so landing inside the
 * destination portal does not send them straight back. Vanilla travel to the End or the Nether is
 * cancelled while the player stands in such a box.
 */
package com.braretor.portal;

import com.braretor.BrareTorMod;
import com.braretor.block.ModBlocks;
import com.braretor.warp.Warp;
import com.braretor.warp.WarpManager;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Gère le téléport au passage dans un portail custom (entrer dedans).
 * Multi-block, cadre paramétrable, téléport direct, cooldown.
 */
public class PortalManager {

    /**
     * Players who arrived through a portal and have not yet left every portal box. While a player
     * is in this set, ticks never teleport them, and isOnCooldown returns true whatever the time.
     */
    private static final Set<UUID> PLAYERS_IN_ARRIVAL_PORTAL = ConcurrentHashMap.newKeySet();
    /**
     * Epoch-millisecond deadline per player; ticks do not teleport before it passes. Entries are
     * only overwritten, never removed.
     */
    private static final Map<UUID, Long> PORTAL_COOLDOWN = new ConcurrentHashMap<>();

    /** Cooldown posé après un TP pour éviter le retour instantané. */
    public static void setCooldown(ServerPlayer player) {
        // Joining the arrival set means the 1500 ms deadline alone does not end the cooldown. The
        // tick handler clears the set entry only once the player is outside every portal box, and
        // then replaces the deadline with an 800 ms one.
        PLAYERS_IN_ARRIVAL_PORTAL.add(player.getUUID());
        PORTAL_COOLDOWN.put(player.getUUID(), System.currentTimeMillis() + 1500L);
    }

    /**
     * True while the player is in the arrival set or the current time is before their stored
     * deadline. A player with no deadline who is not in the set is free.
     */
    public static boolean isOnCooldown(ServerPlayer player) {
        if (PLAYERS_IN_ARRIVAL_PORTAL.contains(player.getUUID())) return true;
        Long until = PORTAL_COOLDOWN.get(player.getUUID());
        return until != null && System.currentTimeMillis() < until;
    }

    /** Vérifie si le joueur est physiquement dans les limites du portail (boîte 3D). */
    public static boolean isPlayerInsidePortal(ServerPlayer player, Warp warp) {
        // Returns false for a warp without portal data or without either corner, so ordinary warps
        // never match.
        if (warp == null || warp.portal == null) return false;
        BlockPos p1 = warp.portal.pos1;
        BlockPos p2 = warp.portal.pos2;
        if (p1 == null || p2 == null) return false;
        // Vérifier dimension
        ServerLevel level = (ServerLevel) player.level();
        String currentDim = level.dimension().location().toString();
        String warpDim = warp.dimension;
        // Matches by full dimension id or, for a braretor warp, by path alone. So
        // "braretor:lobby" also matches a level "minecraft:lobby".
        boolean dimMatch = warpDim.equals(currentDim) 
            || warpDim.equals("braretor:" + level.dimension().location().getPath())
            || (warpDim.contains(":") && warpDim.split(":")[1].equals(level.dimension().location().getPath()) && warpDim.startsWith("braretor:"));
        if (!dimMatch) return false;
        BlockPos pos = player.blockPosition();
        // The corners may come in any order, and min/max turn them into an inclusive box. The test
        // uses the player's block position, so a player at x=12.9 counts as x=12 and is inside a
        // box whose maxX is 12.
        int minX = Math.min(p1.getX(), p2.getX());
        int maxX = Math.max(p1.getX(), p2.getX());
        int minY = Math.min(p1.getY(), p2.getY());
        int maxY = Math.max(p1.getY(), p2.getY());
        int minZ = Math.min(p1.getZ(), p2.getZ());
        int maxZ = Math.max(p1.getZ(), p2.getZ());
        return pos.getX() >= minX && pos.getX() <= maxX
            && pos.getY() >= minY && pos.getY() <= maxY
            && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    public static Warp getPortalPlayerIsInside(ServerPlayer player) {
        // Walks the warps in WarpManager.getAll() order and returns the first whose box contains
        // the player, so overlapping portals resolve to whichever comes first. Returns null when
        // none does.
        for (Warp warp : WarpManager.getAll()) {
            if (warp.portal == null) continue;
            if (isPlayerInsidePortal(player, warp)) return warp;
        }
        return null;
    }

    /** Convertit les blocs vanilla portal/gateway, améthyste ou air en braretor:portal à l'intérieur du cadre. */
    public static int convertPortalBlocks(ServerLevel level, Warp warp) {
        // Returns the number of blocks it set. It returns 0 when portal data is missing, when the
        // level is not the warp's dimension, or when the chunk at the min corner is not loaded.
        if (warp == null || warp.portal == null || warp.portal.pos1 == null || warp.portal.pos2 == null) return 0;
        String currentDim = level.dimension().location().toString();
        String warpDim = warp.dimension;
        boolean dimMatch = warpDim.equals(currentDim)
            || warpDim.equals("braretor:" + level.dimension().location().getPath())
            || (warpDim.contains(":") && warpDim.split(":")[1].equals(level.dimension().location().getPath()) && warpDim.startsWith("braretor:"));
        if (!dimMatch) return 0;
        BlockPos p1 = warp.portal.pos1;
        BlockPos p2 = warp.portal.pos2;
        int minX = Math.min(p1.getX(), p2.getX());
        int maxX = Math.max(p1.getX(), p2.getX());
        int minY = Math.min(p1.getY(), p2.getY());
        int maxY = Math.max(p1.getY(), p2.getY());
        int minZ = Math.min(p1.getZ(), p2.getZ());
        int maxZ = Math.max(p1.getZ(), p2.getZ());
        // w and d are the X and Z extents. A size of 1 in either picks a flat-wall border rule
        // below, so in a wall 3 wide, 4 tall and 1 deep only the 1x2 interior is touched.
        int w = maxX - minX + 1;
        int d = maxZ - minZ + 1;
        // Rien à faire si le chunk n'est pas chargé
        if (!level.isLoaded(new BlockPos(minX, minY, minZ))) return 0;
        int converted = 0;
        BlockState portalState = ModBlocks.PORTAL.get().defaultBlockState();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    boolean border = false;
                    // Uses the same border rules as isPortalIntact and createPortalFromSelection.
                    // Border blocks are skipped, so the frame is never overwritten here.
                    if (w == 1 && d == 1) {
                        if (y == minY || y == maxY) border = true; // colonne
                    } else if (w == 1) {
                        if (y == minY || y == maxY || z == minZ || z == maxZ) border = true; // mur Z
                    } else if (d == 1) {
                        if (y == minY || y == maxY || x == minX || x == maxX) border = true; // mur X
                    } else {
                        border = true;
                        if (x != minX && x != maxX && y != minY && y != maxY && z != minZ && z != maxZ) border = false;
                    }
                    if (border) continue;
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState current = level.getBlockState(pos);
                    // Only vanilla portal, gateway, amethyst or air blocks are replaced; any other
                    // block in the interior is left as it is.
                    if (current.is(Blocks.END_PORTAL) || current.is(Blocks.NETHER_PORTAL)
                        || current.is(Blocks.END_GATEWAY) || current.is(Blocks.AMETHYST_BLOCK)
                        || current.is(Blocks.AMETHYST_CLUSTER) || current.isAir()) {
                        try {
                            // Flag 3 notifies neighbours and also sends the change to clients. A
                            // set that throws is skipped and not counted.
                            level.setBlock(pos, portalState, 3);
                            converted++;
                        } catch (Exception ignored) {}
                    }
                }
            }
        }
        if (converted > 0) {
            BrareTorMod.LOGGER.info("[PORTAL-DEBUG] Migration portail '{}': {} blocs convertis en 'braretor:portal'", warp.id, converted);
        }
        return converted;
    }

    /** Convertit tous les portails custom existants dans toutes les dimensions au démarrage serveur. */
    public static void convertAllPortals(MinecraftServer server) {
        int total = 0;
        // Every warp is tried against every level. convertPortalBlocks returns 0 where the
        // dimension does not match, so each portal is in effect converted only in its own level,
        // and only if its min-corner chunk is loaded.
        for (ServerLevel level : server.getAllLevels()) {
            for (Warp warp : WarpManager.getAll()) {
                if (warp.portal != null) {
                    total += convertPortalBlocks(level, warp);
                }
            }
        }
        if (total > 0) {
            BrareTorMod.LOGGER.info("[PORTAL-DEBUG] Démarrage serveur : {} blocs de portails convertis en braretor:portal", total);
        }
    }

    /** Tick: teleport dès qu'on entre dans un portail (toucher les blocs). */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs on every fifth tick, which is four times a second at the standard 20 ticks per
        // second, so a player goes through the checks below at most that often.
        if (player.tickCount % 5 != 0) return; // vérifier 4x/sec

        // Looked up before the cooldown checks because the arrival state depends on whether the
        // player is still inside any portal box, not only the one they landed in.
        Warp insideWarp = getPortalPlayerIsInside(player);

        // Cooldown d'arrivée : rester dans cette liste jusqu'à sortir physiquement du portail
        if (PLAYERS_IN_ARRIVAL_PORTAL.contains(player.getUUID())) {
            if (insideWarp != null) {
                return; // toujours dedans → on attend de sortir
            } else {
                // Sorti du portail d'arrivée → retirer et poser cooldown court anti-regression
                PLAYERS_IN_ARRIVAL_PORTAL.remove(player.getUUID());
                // Leaving the box starts an 800 ms deadline, so stepping straight back in does not
                // teleport at once.
                PORTAL_COOLDOWN.put(player.getUUID(), System.currentTimeMillis() + 800L);
                return;
            }
        }

        // Cooldown time-based (sécurité double)
        Long until = PORTAL_COOLDOWN.get(player.getUUID());
        // Deadlines from setCooldown, or from leaving an arrival portal above, block teleporting
        // until they pass.
        if (until != null && System.currentTimeMillis() < until) return;

        if (insideWarp == null) return;

        // The interior is refilled before the frame check, so a portal whose inside was emptied
        // keeps working as long as its frame stands.
        ServerLevel level = (ServerLevel) player.level();
        // Auto-convertir les blocs vanilla en custom si besoin
        convertPortalBlocks(level, insideWarp);
        // Vérifier l'intégrité du cadre : si le cadre est cassé, le portail ne téléporte plus
        if (!isPortalIntact(level, insideWarp)) {
            BrareTorMod.LOGGER.info("[PORTAL-DEBUG] Portal '{}' cadre cassé -> pas de TP", insideWarp.id);
            return;
        }
        if (insideWarp.linkedTo.isEmpty()) {
            BrareTorMod.LOGGER.info("[PORTAL-DEBUG] Portal '{}' sans lien -> pas de TP", insideWarp.id);
            return; // portail non lié, ne rien faire
        }

        // Only the first link is used, even when the warp holds several.
        String dest = insideWarp.linkedTo.get(0);
        Warp destWarp = WarpManager.get(dest);
        if (destWarp == null) {
            BrareTorMod.LOGGER.warn("[PORTAL-DEBUG] Portal '{}' lien '{}' introuvable", insideWarp.id, dest);
            return;
        }

        BrareTorMod.LOGGER.warn("[PORTAL-DEBUG] >>> Player '{}' ENTRÉ DANS PORTAIL '{}' -> Destination '{}' ({})", 
            player.getName().getString(), insideWarp.id, dest, destWarp.dimension);
        boolean ok = false;
        try {
            // An exception is logged and treated like a false result: the player is not marked as
            // arrived and gets no message.
            ok = WarpManager.teleport(player, dest);
        } catch (Exception e) {
            BrareTorMod.LOGGER.error("[PORTAL-DEBUG] WarpManager.teleport exception pour '{}' -> {}", dest, e.toString(), e);
        }
        // Success puts the player in the arrival set with no deadline. Later ticks keep them there
        // while they stand in the destination's box, because a portal warp's stored position lies
        // inside its own box.
        if (ok) {
            // Marquer que le joueur est sur le portail d'arrivée -> sera effacé quand il sortira physiquement
            PLAYERS_IN_ARRIVAL_PORTAL.add(player.getUUID());
            try {
                player.sendSystemMessage(Component.literal(
                    "§a↗ Portail §f" + insideWarp.name + " §a→ §e" + destWarp.name + " §7(" + destWarp.dimension + ")"));
            } catch (Exception ignored) {}
        }
    }

    /** Bloque le teleport vanilla vers l'End/Nether si le joueur est dans un portail custom. */
    @SubscribeEvent
    public void onTravelToDimension(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String dim = event.getDimension().location().toString();
        // Only travel to the Nether or the End is checked; any other dimension change goes
        // through.
        if (!dim.equals("minecraft:the_end") && !dim.equals("minecraft:the_nether")) return;
        Warp insideWarp = getPortalPlayerIsInside(player);
        if (insideWarp != null) {
            BrareTorMod.LOGGER.warn("[PORTAL-DEBUG] CANCEL vanilla travel {} -> {} car player '{}' dans portail custom '{}'",
                player.level().dimension().location(), dim, player.getName().getString(), insideWarp.id);
            // Cancelling vanilla travel leaves the custom teleport in onPlayerTick as the only way
            // through the portal.
            event.setCanceled(true);
            // Réinjecter le bloc custom par sécurité (au cas où vanilla l'a effacé)
            convertPortalBlocks((ServerLevel) player.level(), insideWarp);
        }
    }



    /** Vérifie si le cadre du portail est encore intact (tous les bords = bloc configuré). */
    public static boolean isPortalIntact(ServerLevel level, Warp warp) {
        // Missing portal data counts as broken, which stops teleporting.
        if (warp.portal == null || warp.portal.pos1 == null || warp.portal.pos2 == null) return false;
        // The stored frame id goes through the same allowlist and fallback as at creation, so a
        // stored id that is not allowed is checked as oak planks.
        Block frameBlock = getFrameBlock(warp.portal.frameBlock);
        BlockPos p1 = warp.portal.pos1;
        BlockPos p2 = warp.portal.pos2;
        int minX = Math.min(p1.getX(), p2.getX());
        int maxX = Math.max(p1.getX(), p2.getX());
        int minY = Math.min(p1.getY(), p2.getY());
        int maxY = Math.max(p1.getY(), p2.getY());
        int minZ = Math.min(p1.getZ(), p2.getZ());
        int maxZ = Math.max(p1.getZ(), p2.getZ());
        int w = maxX - minX + 1;
        int d = maxZ - minZ + 1;
        // Si le chunk n'est pas chargé, on ne peut pas vérifier → considérer intact
        if (!level.isLoaded(new BlockPos(minX, minY, minZ))) return true;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Vérifier seulement les bords
                    boolean border = false;
                    if (w == 1 && d == 1) {
                        if (y == minY || y == maxY) border = true;
                    } else if (w == 1) {
                        if (y == minY || y == maxY || z == minZ || z == maxZ) border = true;
                    } else if (d == 1) {
                        if (y == minY || y == maxY || x == minX || x == maxX) border = true;
                    } else {
                        // For a full 3D box every face counts: a 3x3x3 box needs 26 frame blocks
                        // around a single interior block.
                        border = x == minX || x == maxX || y == minY || y == maxY || z == minZ || z == maxZ;
                    }
                    if (!border) continue;
                    BlockPos pos = new BlockPos(x, y, z);
                    // Stops at the first border block that is not the frame block.
                    if (!level.getBlockState(pos).is(frameBlock)) return false;
                }
            }
        }
        return true;
    }

    // ========== FRAME BLOCK ALLOWLIST (planches bois + pierre/roche/pierre taillée UNIQUEMENT) ==========
    private static final Set<String> ALLOWED_STONE = Set.of(
        "minecraft:stone",
        "minecraft:cobblestone",
        "minecraft:mossy_cobblestone",
        "minecraft:stone_bricks",
        "minecraft:mossy_stone_bricks",
        "minecraft:cracked_stone_bricks",
        "minecraft:chiseled_stone_bricks",
        "minecraft:smooth_stone",
        "minecraft:deepslate",
        "minecraft:cobbled_deepslate",
        "minecraft:polished_deepslate",
        "minecraft:deepslate_bricks",
        "minecraft:cracked_deepslate_bricks",
        "minecraft:deepslate_tiles",
        "minecraft:cracked_deepslate_tiles",
        "minecraft:chiseled_deepslate",
        "minecraft:andesite",
        "minecraft:polished_andesite",
        "minecraft:diorite",
        "minecraft:polished_diorite",
        "minecraft:granite",
        "minecraft:polished_granite",
        "minecraft:bricks",
        "minecraft:mud_bricks"
    );

    /** Retourne true si le bloc est autorisé pour le cadre du portail (planches bois + pierre/roche/pierre taillée). */
    public static boolean isAllowedFrameBlock(String blockId) {
        if (blockId == null) return false;
        // Matching ignores case and works on substrings. Any id containing sand or gravel, such as
        // minecraft:sandstone, is rejected before the plank test, and an id from any namespace
        // that ends in _planks is accepted.
        String lower = blockId.toLowerCase();
        // Sable et gravier interdits
        if (lower.contains("sand") || lower.contains("gravel")) return false;
        // Planches de bois autorisées
        if (lower.endsWith("_planks") || lower.equals("minecraft:bamboo_mosaic")) return true;
        // Pierre, roche, pierre taillée autorisées
        return ALLOWED_STONE.contains(lower);
    }

    /**
     * Resolves a frame id to a block, swapping a disallowed id for oak planks with a warning. A
     * null id skips the allowlist, and a parse failure or an id missing from the registry also
     * gives oak planks.
     */
    public static Block getFrameBlock(String blockId) {
        try {
            String id = blockId;
            if (id != null && !isAllowedFrameBlock(id)) {
                BrareTorMod.LOGGER.warn("[PORTAL] Bloc cadre non autorisé '{}', fallback oak_planks", id);
                id = "minecraft:oak_planks";
            }
            ResourceLocation rl = ResourceLocation.parse(id);
            return BuiltInRegistries.BLOCK.getHolder(rl).map(holder -> holder.value()).orElse(Blocks.OAK_PLANKS);
        } catch (Exception e) {
            return Blocks.OAK_PLANKS;
        }
    }

    /** Crée un portail (multi-block ou colonne 1 bloc) entre 2 coins donnés. */
    public static boolean createPortalFromSelection(ServerPlayer player, BlockPos pos1, BlockPos pos2,
                                                     String frameBlockId, String portalId) {
        // The same string serves as both the display name and the warp to link to, so the new
        // portal links to an existing warp with that id if there is one.
        return createPortalFromSelection(player, pos1, pos2, frameBlockId, portalId, portalId);
    }

    /** Variante: nom du portail et warp lié séparés. */
    public static boolean createPortalFromSelection(ServerPlayer player, BlockPos pos1, BlockPos pos2,
                                                     String frameBlockId, String portalName, String linkedWarpId) {
        BrareTorMod.LOGGER.info("[PORTAL] Début création portail: {} -> {} frame={} portalName={} linked={} par {} dim={}",
            pos1.toShortString(), pos2.toShortString(), frameBlockId, portalName, linkedWarpId, 
            player.getName().getString(), player.level().dimension().location());
        int minX = Math.min(pos1.getX(), pos2.getX());
        int maxX = Math.max(pos1.getX(), pos2.getX());
        int minY = Math.min(pos1.getY(), pos2.getY());
        int maxY = Math.max(pos1.getY(), pos2.getY());
        int minZ = Math.min(pos1.getZ(), pos2.getZ());
        int maxZ = Math.max(pos1.getZ(), pos2.getZ());

        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        int depth = maxZ - minZ + 1;

        // A 2-tall selection would be all frame (a 1x1x2 column places two frame blocks and no
        // portal block), so 3 is the least: frame, portal, frame.
        if (height < 3) {
            BrareTorMod.LOGGER.warn("[PORTAL] Échec: trop petit h={} (min 3)", height);
            player.sendSystemMessage(Component.literal("§cPortail trop petit ! Minimum 3 blocs de haut (cadre compris)"));
            return false;
        }
        // Each side is capped at 32 blocks, so at most 32768 blocks are placed.
        if (width > 32 || height > 32 || depth > 32) {
            BrareTorMod.LOGGER.warn("[PORTAL] Échec: trop grand {}x{}x{}", width, height, depth);
            player.sendSystemMessage(Component.literal("§cPortail trop grand ! Max 32x32"));
            return false;
        }

        // Déterminer les blocs utilisés
        String frameBlock = frameBlockId != null ? frameBlockId : "minecraft:oak_planks";

        // VALIDATION: cadre doit être planches bois ou pierre/roche/pierre taillée uniquement
        if (!isAllowedFrameBlock(frameBlock)) {
            player.sendSystemMessage(Component.literal("§cBloc de cadre non autorisé ! Uniquement planches bois et pierre/roche/pierre taillée."));
            BrareTorMod.LOGGER.warn("[PORTAL] Refus création portail bloc non autorisé: {}", frameBlock);
            return false;
        }

        ServerLevel level = player.serverLevel();
        BlockState frameState = getFrameBlock(frameBlock).defaultBlockState();
        BlockState portalState = ModBlocks.PORTAL.get().defaultBlockState();

        int framed = 0;
        int placed = 0;

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Bordure = cadre, intérieur = portail
                    boolean border = false;
                    // Every block in the box is overwritten, whatever was there. For a 1-wide,
                    // 1-deep column of height 5 this gives 2 frame blocks and 3 portal blocks.
                    if (width == 1 && depth == 1) {
                        // Colonne 1x1xN: cadre seulement en bas et en haut
                        if (y == minY || y == maxY) border = true;
                    } else if (width == 1) {
                        // 1xN: cadre aux bords du Y et Z
                        if (y == minY || y == maxY || z == minZ || z == maxZ) border = true;
                    } else if (depth == 1) {
                        // Nx1: cadre aux bords X et Y
                        if (y == minY || y == maxY || x == minX || x == maxX) border = true;
                    } else {
                        border = x == minX || x == maxX || y == minY || y == maxY || z == minZ || z == maxZ;
                    }

                    BlockPos pos = new BlockPos(x, y, z);
                    if (border) {
                        level.setBlock(pos, frameState, 3);
                        framed++;
                    } else {
                        level.setBlock(pos, portalState, 3);
                        placed++;
                    }
                }
            }
        }

        // Effets magiques : particules + éclair
        double cx = (minX + maxX) / 2.0 + 0.5;
        // Each centre is the middle of the two corner coordinates plus 0.5. For example, x corners
        // 10 and 12 give 11.5, the middle of block 11.
        double cy = (minY + maxY) / 2.0 + 0.5;
        double cz = (minZ + maxZ) / 2.0 + 0.5;
        // Explosion violette/noire
        level.sendParticles(ParticleTypes.PORTAL, cx, cy, cz, 120, width / 2.0 + 0.5, height / 2.0, depth / 2.0 + 0.5, 0.6);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, cx, cy, cz, 40, width / 2.0, height / 3.0, depth / 2.0, 0.3);
        // Queues de sorcière violettes caractéristiques
        level.sendParticles(ParticleTypes.WITCH, cx, cy, cz, 30, width / 2.0, height / 2.0, depth / 2.0, 0.2);
        // Étincelles enchantées
        level.sendParticles(ParticleTypes.ENCHANT, cx, cy + 1, cz, 50, width / 2.0, 0.5, depth / 2.0, 0.5);
        // Éclair visuel + sons
        try {
            // The bolt is visual only, so it deals no damage and starts no fire. A failure here is
            // logged and does not stop the warp from being created.
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(cx, cy, cz);
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
            // Son de tonnerre + portal activation
            level.playSound(null, new BlockPos((int)cx, (int)cy, (int)cz), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS, 0.7f, 1.0f);
            level.playSound(null, new BlockPos((int)cx, (int)cy, (int)cz), SoundEvents.PORTAL_TRIGGER, SoundSource.BLOCKS, 1.0f, 0.8f);
        } catch (Exception e) {
            BrareTorMod.LOGGER.warn("[PORTAL] effet TF échoué: {}", e.getMessage());
        }

        // Créer ID unique + warp liant (nom et destination séparés)
        String displayName = (portalName != null && !portalName.isEmpty()) ? portalName : "Portail " + pos1.toShortString();
        // The id comes from the slugified name, or, when no name is given, from pos1 as passed in
        // rather than from the normalised min corner.
        String id = (portalName != null && !portalName.isEmpty()) ? WarpManager.slugify(portalName) : "portal_" + pos1.getX() + "_" + pos1.getY() + "_" + pos1.getZ();
        // éviter doublons basiques
        String baseId = id;
        int suffix = 1;
        // Appends _1, _2 and so on until the id is free, and stops trying after _100.
        while (WarpManager.exists(id)) {
            id = baseId + "_" + (suffix++);
            if (suffix > 100) break;
        }
        String dim = player.level().dimension().location().toString();
        // The warp's position is the box centre one block above the bottom. For example, corners
        // (10,64,5) and (12,68,5) give 11.5, 65, 5.5, which is a block inside the portal interior.
        // The rotation is taken from the player.
        Warp warp = new Warp(id, displayName, dim, (minX + maxX) / 2.0 + 0.5, minY + 1, (minZ + maxZ) / 2.0 + 0.5, player.getYRot(), player.getXRot());
        warp.portal = new Warp.PortalInfo();
        warp.portal.pos1 = new BlockPos(minX, minY, minZ);
        warp.portal.pos2 = new BlockPos(maxX, maxY, maxZ);
        warp.portal.frameBlock = frameBlock;
        // The destination is tested before the portal's own warp, which may take its id, is added.
        boolean destExists = linkedWarpId != null && WarpManager.exists(linkedWarpId);
        WarpManager.add(warp);
        // Lier au mini warp choisi si fourni et existant
        if (destExists) {
            Warp destWarp = WarpManager.get(linkedWarpId);
            BrareTorMod.LOGGER.info("[PORTAL-DEBUG] Liaison portail '{}' -> '{}' (dest dim='{}')", id, linkedWarpId, destWarp != null ? destWarp.dimension : "unknown");
            WarpManager.link(id, linkedWarpId, Warp.LinkType.TWO_WAY, player.getServer());
            player.sendSystemMessage(Component.literal("§aPortail lié à " + linkedWarpId + " (Aller-Retour ⇄) §7(traversable, texture custom • entre dedans)"));
        } else if (linkedWarpId != null) {
            BrareTorMod.LOGGER.warn("[PORTAL-DEBUG] linkedWarpId '{}' introuvable, portail '{}' créé sans lien", linkedWarpId, id);
            player.sendSystemMessage(Component.literal("§ePortail créé mais non lié. §7Entre dedans pour tester ou lie-le dans l'onglet Portails"));
        } else {
            player.sendSystemMessage(Component.literal("§ePortail créé mais non lié. §7Entre dedans pour tester ou lie-le dans l'onglet Portails"));
        }
        // Saving happens on every path that reaches this point, whether the portal is linked or
        // not.
        WarpManager.saveAll(player.getServer());

        player.sendSystemMessage(Component.literal("§a✓ Portail §bconstruit: " + minX + "," + minY + "," + minZ + " -> " + maxX + "," + maxY + "," + maxZ + " §7(" + width + "x" + height + "x" + depth + " cadre=" + framed + " portail=" + placed + ")"));
        player.sendSystemMessage(Component.literal("§7Cadre " + frameBlock + " §7— portail traversable texture custom (plus aucun TP vanilla vers l'End)"));
        return true;
    }
}
