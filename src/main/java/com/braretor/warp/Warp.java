package com.braretor.warp;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Modèle d'un Warp / TP.
 * Peut être : téléporteur direct OU téléporteur à portails.
 */
public class Warp {

    // ── Identité ─────────────────────────────────────────────────────
    public String id;              // slug unique ex: "spawn_principal"
    public String name;            // nom affichable ex: "Spawn Principal"
    public String description = "";

    // ── Destination ──────────────────────────────────────────────────
    public String dimension;       // ex: "minecraft:overworld", "braretor:bedrock"
    public double x, y, z;
    public float yaw, pitch;

    // ── Icône (de n'importe quel mod Minecraft) ───────────────────────
    // Format : "modid:item" ou "modid:block" ou "modid:item_id"
    // Ex: "minecraft:diamond_sword", "create:wrench", "mekanism:enriched_iron"
    public String icon = "minecraft:compass";

    // ── Particules au TP (optionnel) ─────────────────────────────────
    public String particle = "minecraft:portal"; // id particle registry

    // ── Son au TP ─────────────────────────────────────────────────────
    public String sound = "minecraft:entity.enderman.teleport";

    // ── Liens vers d'autres warps (hub de warps) ─────────────────────
    // Liste des IDs de warps auxquels ce warp est lié
    public List<String> linkedTo = new ArrayList<>();

    // Sens des liens : ONE_WAY (ce warp → targets) ou TWO_WAY (les deux sens)
    public LinkType linkType = LinkType.TWO_WAY;

    /**
     * The link type is stored once per warp, so it applies to every id in linkedTo rather than to
     * each link separately.
     */
    public enum LinkType { ONE_WAY, TWO_WAY }

    // ── Protection ───────────────────────────────────────────────────
    public String requiredPermission = "";  // vide = accessible à tous
    /**
     * WarpManager.teleport compares this against whole elapsed seconds, and a value of 0 never
     * blocks.
     */
    public int cooldownSeconds = 3;         // 0 = pas de cooldown
    public int warmupSeconds = 0;

    // ── Options avancées ─────────────────────────────────────────────
    public boolean keepInventory = true;
    public boolean teleportEntities = false;
    public String messageOnTeleport = "";    // message perso au TP

    // ── Portail optionnel (si téléporteur à portails) ────────────────
    public PortalInfo portal = null;

    // ─────────────────────────────────────────────────────────────────
    public Warp() {}

    /**
     * Fields not passed here keep their declared defaults, such as the compass icon and the
     * three-second cooldown.
     */
    public Warp(String id, String name, String dimension, double x, double y, double z, float yaw, float pitch) {
        this.id        = id;
        this.name      = name;
        this.dimension = dimension;
        this.x         = x;
        this.y         = y;
        this.z         = z;
        this.yaw       = yaw;
        this.pitch     = pitch;
    }

    // ── Méthodes utilitaires ──────────────────────────────────────────

    public boolean isLinkedTo(String targetId) {
        // Matching is exact and case-sensitive, unlike the lowercased map keys used by
        // WarpManager.
        return linkedTo.contains(targetId);
    }

    public void linkTo(String targetId) {
        // Adding an id that is already present does nothing, so the list never holds duplicates.
        if (!linkedTo.contains(targetId)) linkedTo.add(targetId);
    }

    public void unlink(String targetId) {
        // Removes the first equal entry. An id that is not present leaves the list unchanged.
        linkedTo.remove(targetId);
    }

    public ResourceLocation getIconLocation() {
        try {
            return ResourceLocation.parse(icon);
        } catch (Exception e) {
            // Any failure to parse icon falls back to the compass, so callers always get a usable
            // location.
            return ResourceLocation.parse("minecraft:compass");
        }
    }

    // ── Sous-classe portail ───────────────────────────────────────────
    public static class PortalInfo {
        public BlockPos pos1;
        public BlockPos pos2;
        public String frameBlock = "minecraft:obsidian"; // bloc du cadre
        public int minWidth = 1;
        public int minHeight = 2;
        public boolean ignoreAirInside = true;
    }
}
