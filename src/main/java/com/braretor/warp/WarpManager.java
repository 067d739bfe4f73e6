/*
 * Keeps warps in memory under lowercased ids, saves them as a JSON list under the server
 * directory, manages links between warps and teleports players to them. WARPS and COOLDOWNS are
 * static concurrent maps shared by every caller; COOLDOWNS lives only in memory. link and unlink
 * save the whole file after each change. teleport checks, in order, that the warp exists, the
 * named permission, canUseWarp and the cooldown. It then resolves the target level through several
 * fallbacks, moves the player, refreshes the client and plays the warp's sound and message.
 */
package com.braretor.warp;

import com.braretor.BrareTorMod;
import com.braretor.config.WorldConfig;
import com.braretor.config.WorldConfigManager;
import com.braretor.permission.PermissionUtil;
import com.braretor.portal.PortalManager;
import com.braretor.world.DynamicWorldManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;

public class WarpManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken carries the generic element type, so Gson builds Warp objects rather than
     * plain maps.
     */
    private static final Type LIST_TYPE = new TypeToken<List<Warp>>(){}.getType();

    /**
     * Keys are lowercased ids, while each Warp keeps its id in the case it was given.
     */
    private static final Map<String, Warp> WARPS = new ConcurrentHashMap<>();
    // Cooldowns: joueur UUID -> timestamp du dernier TP
    private static final Map<UUID, Long> COOLDOWNS = new ConcurrentHashMap<>();

    // ── Fichier ───────────────────────────────────────────────────────
    public static Path getFile(MinecraftServer server) {
        // Resolved against the server directory, giving config/braretor/warps.json beneath it.
        return server.getServerDirectory().resolve("config/braretor/warps.json");
    }

    // ── Accès warps ───────────────────────────────────────────────────
    public static Collection<Warp> getAll()       { return Collections.unmodifiableCollection(WARPS.values()); }
    /**
     * Lookups lowercase the argument, so "Spawn" and "spawn" find the same warp; the id must be
     * non-null.
     */
    public static Warp get(String id)             { return WARPS.get(id.toLowerCase()); }
    public static boolean exists(String id)       { return WARPS.containsKey(id.toLowerCase()); }
    /**
     * A warp whose lowercased id is already present replaces the earlier one.
     */
    public static void add(Warp warp)             { WARPS.put(warp.id.toLowerCase(), warp); }
    public static Warp remove(String id)          { return WARPS.remove(id.toLowerCase()); }

    // ── Chargement / Sauvegarde ───────────────────────────────────────

    public static void loadAll(MinecraftServer server) {
        Path file = getFile(server);
        // With no file yet, the current map is written out instead, an empty JSON list when
        // nothing is loaded.
        if (!Files.exists(file)) { saveAll(server); return; }
        try (Reader r = Files.newBufferedReader(file)) {
            List<Warp> list = GSON.fromJson(r, LIST_TYPE);
            // The map is cleared only after parsing succeeds, so a malformed file leaves the warps
            // already in memory in place.
            WARPS.clear();
            // Entries whose ids differ only in case share one key, so the later one in the file
            // wins.
            if (list != null) list.forEach(w -> WARPS.put(w.id.toLowerCase(), w));
            BrareTorMod.LOGGER.info("[BrareTor] {} warps chargés", WARPS.size());
        } catch (Exception e) { BrareTorMod.LOGGER.error("Erreur chargement warps", e); }
    }

    public static void saveAll(MinecraftServer server) {
        Path file = getFile(server);
        try {
            // Creates config/braretor when it is absent, so the first save also works.
            Files.createDirectories(file.getParent());
            // Saves a snapshot of the map's values, taken before the writer opens.
            List<Warp> list = new ArrayList<>(WARPS.values());
            // The file is overwritten in full, and failures are only logged and never thrown to
            // the caller.
            try (Writer w = Files.newBufferedWriter(file)) { GSON.toJson(list, w); }
        } catch (Exception e) { BrareTorMod.LOGGER.error("Erreur sauvegarde warps", e); }
    }

    // ── Gestion des liens ─────────────────────────────────────────────

    /**
     * Lie deux warps entre eux.
     * TWO_WAY = A↔B, ONE_WAY = A→B seulement.
     */
    public static void link(String sourceId, String targetId, Warp.LinkType type, MinecraftServer server) {
        Warp source = get(sourceId);
        Warp target = get(targetId);
        if (source == null || target == null)
            throw new IllegalArgumentException("Warp introuvable: " + sourceId + " ou " + targetId);

        source.linkTo(target.id);
        // The link type is one field per warp, so the latest call sets it for all of the source's
        // links.
        source.linkType = type;

        // ONE_WAY leaves the target untouched, including any link it already has back to the
        // source.
        if (type == Warp.LinkType.TWO_WAY) {
            target.linkTo(source.id);
            target.linkType = Warp.LinkType.TWO_WAY;
        }

        // Each link change is written to disk at once.
        saveAll(server);
    }

    /**
     * Délie deux warps.
     * targetId null, vide ou "__ALL__" → délie tout ce qui est lié à sourceId
     */
    public static void unlink(String sourceId, String targetId, MinecraftServer server) {
        Warp source = get(sourceId);
        if (source == null) {
            // source inconnue : retire seulement le lien côté cible
            if (targetId != null && !targetId.isEmpty()) {
                // The source id is removed exactly as passed, since there is no source warp to
                // supply its stored id.
                Warp target = get(targetId);
                if (target != null) target.unlink(sourceId);
            }
            // The file is saved even when nothing was removed.
            saveAll(server);
            return;
        }
        // A null target, an empty target or the "__ALL__" marker clears every link the source
        // holds.
        if (targetId == null || targetId.isEmpty() || targetId.equals("__ALL__")) {
            // délier tout — copie la liste pour éviter ConcurrentModification
            for (String linkedId : new ArrayList<>(source.linkedTo)) {
                source.unlink(linkedId);
                Warp target = get(linkedId);
                // The reverse link is cleared whichever link type created it. Links hold the
                // stored ids, so the stored source id is removed, whatever the argument's case.
                if (target != null) target.unlink(source.id);
            }
        } else {
            // The target may be missing, for instance after deletion, and then the argument itself
            // is removed from the source.
            Warp target = get(targetId);
            // The stored ids are removed, so ids typed in another case still unlink.
            source.unlink(target != null ? target.id : targetId);
            if (target != null) target.unlink(source.id);
        }
        saveAll(server);
    }

    // ── Téléportation ─────────────────────────────────────────────────

    /**
     * Téléporte le joueur vers un warp.
     * Vérifie : exists, permission, cooldown, dimension.
     * Retourne true si succès.
     */
    public static boolean teleport(ServerPlayer player, String warpId) {
        // The request and execute lines log at warn level, while the step-by-step traces log at
        // info.
        BrareTorMod.LOGGER.warn("[WARP-DEBUG] >>> TELEPORT REQUEST player='{}' warpId='{}' playerDim='{}' playerPos={} {} {}", 
            player.getName().getString(), warpId, player.level().dimension().location(), (int)player.getX(), (int)player.getY(), (int)player.getZ());
        // A missing warp fails quietly, with a log line and no message to the player.
        Warp warp = get(warpId);
        if (warp == null) {
            BrareTorMod.LOGGER.warn("[WARP-DEBUG] Warp '{}' introuvable (WARPS keys={})", warpId, WARPS.keySet());
            return false;
        }
        BrareTorMod.LOGGER.info("[WARP-DEBUG] Warp trouvé id='{}' name='{}' dim='{}' pos={} {} {} linkedTo={} portal={}", warp.id, warp.name, warp.dimension, warp.x, warp.y, warp.z, warp.linkedTo, warp.portal!=null? warp.portal.pos1+"->"+warp.portal.pos2 : "null");

        // Check permission
        BrareTorMod.LOGGER.info("[WARP-DEBUG] Checks perm for '{}' (req='{}')", warp.id, warp.requiredPermission);
        // Null or empty means no named permission is needed. braretor.admin passes this
        // check, as it passes canUseWarp below.
        if (warp.requiredPermission != null && !warp.requiredPermission.isEmpty()) {
            // Holding either the warp's permission or braretor.admin is enough.
            if (!PermissionUtil.has(player, warp.requiredPermission)
             && !PermissionUtil.has(player, "braretor.admin")) {
                BrareTorMod.LOGGER.info("[WARP-DEBUG] DENIED perm '{}' for warp '{}' player '{}'", warp.requiredPermission, warp.id, player.getName().getString());
                player.sendSystemMessage(Component.literal("§cTu n'as pas la permission pour ce TP (" + warp.requiredPermission + ")"));
                return false;
            }
        }
        
        // Check warp-specific permission
        if (!PermissionUtil.canUseWarp(player, warp.id)) {
            // Both gates must pass, since canUseWarp runs even after the named permission has been
            // granted.
            BrareTorMod.LOGGER.info("[WARP-DEBUG] DENIED global warp perm for '{}' player '{}'", warp.id, player.getName().getString());
            player.sendSystemMessage(Component.literal("§cAccès refusé au warp " + warp.name));
            return false;
        }

        // Check cooldown
        BrareTorMod.LOGGER.info("[WARP-DEBUG] Cooldown check for '{}' cooldown={}s", warp.id, warp.cooldownSeconds);
        boolean bypassCooldown = PermissionUtil.has(player, "braretor.bypass.cooldown");
        if (!bypassCooldown) {
            long now = System.currentTimeMillis();
            // Cooldowns are per player, not per warp: the last teleport to any warp is measured
            // against this warp's cooldownSeconds.
            Long last = COOLDOWNS.get(player.getUUID());
            if (last != null) {
                // Integer division floors the time. With a 3 s cooldown, 2500 ms elapsed gives 2
                // and blocks with "1s" left, while 3999 ms gives 3 and passes. A cooldown of 0
                // never blocks.
                long elapsed = (now - last) / 1000;
                BrareTorMod.LOGGER.info("[WARP-DEBUG] Cooldown elapsed={}s for warp '{}'", elapsed, warp.id);
                if (elapsed < warp.cooldownSeconds) {
                    long remaining = warp.cooldownSeconds - elapsed;
                    BrareTorMod.LOGGER.info("[WARP-DEBUG] Cooldown BLOCKED {}s restante", remaining);
                    player.sendSystemMessage(Component.literal("§eCooldown: " + remaining + "s restantes"));
                    return false;
                }
            }
            // The timestamp is recorded only once the player has been moved, below, so a failed
            // teleport starts no cooldown.
        } else {
            BrareTorMod.LOGGER.info("[WARP-DEBUG] Bypass cooldown for '{}'", player.getName().getString());
        }

        // Récupérer la dimension cible
        BrareTorMod.LOGGER.info("[WARP-DEBUG] Resolving dimension for warp '{}' dim='{}'", warp.id, warp.dimension);
        // Past the checks, the target level is resolved before the player is touched, so any
        // failure below leaves the player where they were.
        MinecraftServer server = player.server;
        ResourceKey<Level> destKey;
        try {
            // Parsing throws on a malformed id, such as one with uppercase letters, and the catch
            // turns that into a refusal.
            destKey = ResourceKey.create(
                Registries.DIMENSION,
                ResourceLocation.parse(warp.dimension)
            );
            BrareTorMod.LOGGER.info("[WARP-DEBUG] Parsed ResourceKey '{}' -> {}", warp.dimension, destKey.location());
        } catch (Exception e) {
            BrareTorMod.LOGGER.error("[WARP-DEBUG] Dimension invalide '{}' parse error {}", warp.dimension, e.toString());
            player.sendSystemMessage(Component.literal("§cDimension invalide: " + warp.dimension));
            return false;
        }

        // getLevel gives null when no loaded level has this key, which starts the fallback chain.
        ServerLevel destLevel = server.getLevel(destKey);
        BrareTorMod.LOGGER.info("[WARP-DEBUG] server.getLevel({}) = {} (all levels: {})", 
            destKey.location(), (destLevel==null? "NULL" : destLevel.dimension().location()+" OK"),
            server.levelKeys().stream().map(k->k.location().toString()).toList());
        if (destLevel == null) {
            // Tentative d'injection dynamique si un WorldConfig correspond (fallback)
            BrareTorMod.LOGGER.warn("[WARP-DEBUG] Target NULL pour '{}' -> tentative injection/alt", warp.dimension);
            try {
                // For "braretor:bedrock", clean is "bedrock" and ns is "braretor". Without
                // a colon the whole string is the path and ns is "minecraft". ns is only logged.
                String clean = warp.dimension.contains(":") ? warp.dimension.split(":")[1] : warp.dimension;
                String ns = warp.dimension.contains(":") ? warp.dimension.split(":")[0] : "minecraft";
                BrareTorMod.LOGGER.info("[WARP-DEBUG] clean='{}' ns='{}'", clean, ns);
                // The config is looked up by path first, such as "bedrock", then by the full
                // string.
                WorldConfig cfg = WorldConfigManager.get(clean);
                // The second lookup runs only when the dimension had a namespace, since otherwise
                // both strings are equal.
                if (cfg == null && !clean.equals(warp.dimension)) {
                    cfg = WorldConfigManager.get(warp.dimension);
                }
                // The second get call here serves only the log line.
                BrareTorMod.LOGGER.info("[WARP-DEBUG] WorldConfigManager.get('{}') = {} ; get('{}') = {}", clean, (cfg!=null? cfg.id : "NULL"), warp.dimension, (WorldConfigManager.get(warp.dimension)!=null? "exists" : "NULL"));
                if (cfg == null) {
                    BrareTorMod.LOGGER.info("[WARP-DEBUG] All configs: {}", WorldConfigManager.getAll().stream().map(c->c.id+":"+c.settings.dimension).toList());
                }
                if (cfg != null) {
                    BrareTorMod.LOGGER.info("[WARP-DEBUG] Injection tentative pour cfg '{}' dim={} key={}", cfg.id, cfg.settings.dimension, destKey.location());
                    try {
                        // A failed injection is logged and the chain continues, since the level
                        // may exist anyway.
                        DynamicWorldManager.get().ensureLevelExists(server, cfg);
                        BrareTorMod.LOGGER.info("[WARP-DEBUG] ensureLevelExists OK pour {}", cfg.id);
                    } catch (Exception ie) {
                        BrareTorMod.LOGGER.warn("[WARP-DEBUG] ensureLevelExists échoué pour {}: {}", cfg.id, ie.getMessage(), ie);
                    }
                    // The same key is queried again in case ensureLevelExists has just registered
                    // the level.
                    destLevel = server.getLevel(destKey);
                    BrareTorMod.LOGGER.info("[WARP-DEBUG] Après injection getLevel({}) = {}", destKey.location(), (destLevel==null? "NULL" : "OK"));
                    if (destLevel == null) {
                        // essayer avec namespace braretor explicite
                        ResourceKey<Level> braretorKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("braretor", clean));
                        destLevel = server.getLevel(braretorKey);
                        BrareTorMod.LOGGER.info("[WARP-DEBUG] Alt2 braretor:{} getLevel = {}", clean, (destLevel==null? "NULL" : destLevel.dimension().location()));
                    }
                    if (destLevel != null) {
                        BrareTorMod.LOGGER.info("[WARP-DEBUG] Injection OK, target={} pour warp '{}' dim={}", destLevel.dimension().location(), warp.id, warp.dimension);
                    }
                }
            } catch (Exception injEx) {
                BrareTorMod.LOGGER.warn("[WARP-DEBUG] bloc injection exception: {}", injEx.toString(), injEx);
            }
            // Essai fallback avec namespace 'braretor' si pas trouvé
            if (destLevel == null) {
                // Also runs when no config matched or the injection block threw. For a warp
                // already in braretor it repeats the first key.
                ResourceKey<Level> braretorKey = ResourceKey.create(
                    Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("braretor", warp.dimension.contains(":")? warp.dimension.split(":")[1] : warp.dimension)
                );
                destLevel = server.getLevel(braretorKey);
                BrareTorMod.LOGGER.info("[WARP-DEBUG] Fallback alt {} -> {}", braretorKey.location(), (destLevel==null? "NULL" : "OK "+destLevel.dimension().location()));
            }
        } else {
            BrareTorMod.LOGGER.info("[WARP-DEBUG] Target directement trouvé sans injection: {}", destLevel.dimension().location());
        }
        // FINAL safety: aucun fallback vers l'End vanilla si la dimension est introuvable
        if (destLevel == null) {
            BrareTorMod.LOGGER.error("[WARP-DEBUG] Monde cible introuvable: '{}' (key={}, clean={}) pour warp '{}' -> ECHEC TP (pas de fallback End)", warp.dimension, destKey.location(), (warp.dimension.contains(":")? warp.dimension.split(":")[1] : warp.dimension), warp.id);
            BrareTorMod.LOGGER.error("[WARP-DEBUG] Levels disponibles: {}", server.levelKeys().stream().map(k->k.location().toString()).toList());
            player.sendSystemMessage(Component.literal("§cMonde cible introuvable: " + warp.dimension + " §7(vérifie qu'il existe et n'a pas été supprimé)"));
            return false;
        } else if (destLevel.dimension().equals(Level.END) && !warp.dimension.equals("minecraft:the_end")) {
            BrareTorMod.LOGGER.warn("[WARP-DEBUG] ATTENTION TP vers vanilla End détecté alors que warp.dim={} (warp={}, targetDim={}) – possible confusion custom END, on garde quand même target vanilla End mais ce sera vanilla End", warp.dimension, warp.id, destLevel.dimension().location());
        }

        BrareTorMod.LOGGER.warn("[WARP-DEBUG] TELEPORT EXECUTE '{}' -> '{}' dim {} -> {} à {} {} {} yaw {} pitch {}", player.getName().getString(), warp.name, warp.dimension, destLevel.dimension().location(), warp.x,warp.y,warp.z,warp.yaw,warp.pitch);

        // TP effectif
        BrareTorMod.LOGGER.warn("[WARP-DEBUG] Avant teleportTo target={} playerDimBefore={}", destLevel.dimension().location(), player.level().dimension().location());
        try {
            // Portal blocks are converted before the move, and their failures are swallowed so
            // they never stop the teleport.
            if (warp.portal != null) {
                try { PortalManager.convertPortalBlocks(destLevel, warp); } catch(Exception pe){ /* ignore */ }
            }
            // teleportTo takes the target level, so the same call covers moves within a dimension
            // and across dimensions.
            player.teleportTo(destLevel, warp.x, warp.y, warp.z, warp.yaw, warp.pitch);
            // The timestamp is taken only after teleportTo returns, matching the rule noted above.
            if (!bypassCooldown) COOLDOWNS.put(player.getUUID(), System.currentTimeMillis());
            // rafraîchir les infos client après TP
            try {
                // Resends level info, permission level, world border and abilities so the client
                // matches the new level. Failures are ignored because the player has already
                // moved.
                server.getPlayerList().sendLevelInfo(player, destLevel);
                server.getPlayerList().sendPlayerPermissionLevel(player);
                WorldBorder wb = destLevel.getWorldBorder();
                player.connection.send(new ClientboundInitializeBorderPacket(wb));
                player.connection.send(new ClientboundPlayerAbilitiesPacket(player.getAbilities()));
            } catch (Exception ignored) {}
            // Cooldown anti-rebond portail après un téléport par warp custom
            try { PortalManager.setCooldown(player); } catch(Exception ignored) {}
            // The portal cooldown set just above is separate from COOLDOWNS and is armed for every
            // player, bypass or not.
            BrareTorMod.LOGGER.warn("[WARP-DEBUG] Après teleportTo playerDimAfter={} pos={} {} {} cooldown armé", player.level().dimension().location(), (int)player.getX(), (int)player.getY(), (int)player.getZ());
        } catch (Exception tpEx) {
            // An exception anywhere in the outer try ends the call here, so no sound or message
            // follows.
            BrareTorMod.LOGGER.error("[WARP-DEBUG] teleportTo exception {}", tpEx.toString(), tpEx);
            // No cooldown is armed for a teleport that failed.
            return false;
        }

        // Son
        if (warp.sound != null && !warp.sound.isEmpty()) {
            // Bad sound ids are ignored, and an unregistered sound plays nothing.
            try {
                ResourceLocation soundId = ResourceLocation.parse(warp.sound);
        Optional<Holder.Reference<SoundEvent>> holder =
            BuiltInRegistries.SOUND_EVENT.getHolder(soundId);
        if (holder.isPresent()) {
            // Played at normal volume and pitch.
            player.playSound(holder.get().value(), 1.0f, 1.0f);
        }
            } catch (Exception ignored) {}
        }

        // Message
        if (warp.messageOnTeleport != null && !warp.messageOnTeleport.isEmpty()) {
            // Every "&" becomes "§", so stored messages can use &-style codes, though a literal
            // ampersand is converted too.
            player.sendSystemMessage(Component.literal(warp.messageOnTeleport.replace("&", "§")));
        } else {
            // Used when no custom message is set, naming the warp by its display name.
            player.sendSystemMessage(Component.literal("§aTéléporté à §e" + warp.name));
        }
        return true;
    }

    // ── Slug helper ───────────────────────────────────────────────────
    public static String slugify(String name) {
        // Lowercases, turns each character outside a-z, 0-9 and underscore into "_", then
        // collapses runs. "Spawn Principal!" gives "spawn_principal_", and "Île du Nord" gives
        // "_le_du_nord".
        return name.toLowerCase().replaceAll("[^a-z0-9_]", "_").replaceAll("_+", "_");
    }
}
