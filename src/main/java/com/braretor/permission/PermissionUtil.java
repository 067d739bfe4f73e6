package com.braretor.permission;

import java.lang.reflect.Method;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * Central helper for all custom-world permission checks.
 *
 * <p>Players with vanilla op-level 2 are always allowed. Otherwise these
 * nodes are tried in order:</p>
 * <ol>
 *   <li>The specific requested node ({@code braretor.world.delete})</li>
 *   <li>The admin node ({@code braretor.admin})</li>
 *   <li>The alias ({@code admin.braretor})</li>
 *   <li>The wildcards {@code braretor.*} and {@code *}</li>
 * </ol>
 *
 * <p>Each node is queried through the NeoForge PermissionAPI (via reflection),
 * falling back to entity tags.</p>
 */
public class PermissionUtil {

    /** Full admin node */
    public static final String ADMIN       = "braretor.admin";

    /** GUI access */
    public static final String GUI_OPEN        = "braretor.gui.open";

    /** World management */
    public static final String WORLD_CREATE    = "braretor.world.create";
    public static final String WORLD_DELETE    = "braretor.world.delete";
    public static final String WORLD_CLONE     = "braretor.world.clone";
    public static final String WORLD_EDIT      = "braretor.world.edit";

    /** Warp management */
    public static final String WARP_CREATE     = "braretor.warp.create";
    public static final String WARP_DELETE     = "braretor.warp.delete";
    public static final String WARP_LINK       = "braretor.warp.link";
    public static final String WARP_USE        = "braretor.warp.use";

    /** Bypass nodes */
    public static final String BYPASS_COOLDOWN = "braretor.bypass.cooldown";
    public static final String BYPASS_PERMISSION = "braretor.bypass.permission";

    /** Alias for the admin node */
    public static final String ADMIN_ALIAS    = "admin.braretor";

    // ---- Core check method (multi-node, with alias fallback) ----

    /**
     * Check if a player has a specific permission node.
     *
     * @param player the player to check
     * @param node   the primary permission node (e.g. {@code braretor.world.delete})
     * @return true if the player is allowed
     */
    public static boolean has(ServerPlayer player, String node) {
        // A null player is denied before the op check runs.
        if (player == null) return false;

        // Op-2+ is always a superuser — skip permission node checks entirely.
        if (player.hasPermissions(2)) return true;

        // Presence probe only; the result does not change the checks below.
        try {
            Class.forName("net.neoforged.neoforge.server.permission.nodes.PermissionNode");
        } catch (ClassNotFoundException e) {
        }

        return checkWithFallback(player, node);
    }

    /**
     * Multi-node check: try the requested node, then fall back through
     * the admin, alias and wildcard nodes.
     */
    private static boolean checkWithFallback(ServerPlayer player, String node) {
        // The requested node comes first. Any single match grants access, so the later entries let
        // admin, alias and wildcard holders pass every check.
        String[] nodes = {
            node,
            ADMIN,          // Full admin
            ADMIN_ALIAS,    // Alias
            "braretor.*",
            "*"
        };
        for (String perm : nodes) {
            if (hasNodeInternal(player, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Single-node check that queries the NeoForge PermissionAPI by reflection,
     * falling back to entity tags.
     */
    private static boolean hasNodeInternal(ServerPlayer player, String node) {
        try {
            Class<?> permApi = Class.forName("net.neoforged.neoforge.server.permission.PermissionAPI");
            // The class and method are looked up on every call. If either is missing, the
            // exception is caught below and only the tag fallback decides.
            Method hasPermission = permApi.getMethod(
                "hasPermission", ServerPlayer.class, String.class);
            // The receiver is null because hasPermission is called as a static method.
            Object result = hasPermission.invoke(null, player, node);
            // A Boolean false from the API is final. Tags are only consulted when the call throws
            // or returns something other than a Boolean.
            if (result instanceof Boolean b) {
                return b;
            }
        } catch (Exception e) {
            // PermissionAPI lookup or call failed — fall through
        }

        // Fallback: check entity tags
        Set<String> tags = player.getTags();
        // Dots become underscores, so braretor.world.delete checks the tag
        // braretor_world_delete. The braretor_admin tag matches any node.
        return tags.contains(node.replace(".", "_")) || tags.contains("braretor_admin");
    }

    // ---- Convenience helpers ----

    /**
     * Check with a {@link CommandSourceStack} — handles both player accounts
     * and other sources. Non-player sources always get true.
     */
    public static boolean has(CommandSourceStack source, String node) {
        // Sources without a ServerPlayer skip this branch and fall to the checks below.
        if (source.getPlayer() instanceof ServerPlayer player) {
            return has(player, node);
        }
        // Console / command blocks — always allowed
        if (!source.isPlayer()) {
            return true;
        }
        // Reported as a player but no ServerPlayer available — require op level 2.
        return source.hasPermission(2);
    }

    /**
     * Check if player can open the GUI.
     * Grants to ops, explicit GUI node, or admin node.
     */
    public static boolean canOpenGui(ServerPlayer player) {
        return has(player, GUI_OPEN) || has(player, ADMIN);
    }

    /**
     * Check if player can create worlds.
     */
    public static boolean canCreateWorld(ServerPlayer player) {
        return has(player, WORLD_CREATE) || has(player, ADMIN);
    }

    /**
     * Check if player can delete worlds.
     */
    public static boolean canDeleteWorld(ServerPlayer player) {
        return has(player, WORLD_DELETE) || has(player, ADMIN);
    }

    /**
     * Check if player can use a specific warp.
     */
    public static boolean canUseWarp(ServerPlayer player, String warpId) {
        // Each has call runs the full fallback chain. For warpId "spawn" the checks are
        // braretor.warp.use.spawn, then braretor.warp.use.*, then braretor.warp.use.
        if (has(player, BYPASS_PERMISSION) || has(player, ADMIN)) return true;

        // Check specific warp node first
        if (has(player, WARP_USE + "." + warpId)) return true;
        // Then wildcard
        if (has(player, WARP_USE + ".*")) return true;
        // Then base use node
        return has(player, WARP_USE);
    }
}
