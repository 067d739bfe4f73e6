/*
 * Keeps each player's two selected corners in concurrent maps keyed by UUID. Setting either corner
 * replaces the previous one, and clear forgets both corners.
 */
package com.braretor.portal;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/** Gère la sélection de zone pour portail (2 coins). */
public class PortalSelectionManager {
    private static final Map<UUID, BlockPos> POS1 = new ConcurrentHashMap<>();
    private static final Map<UUID, BlockPos> POS2 = new ConcurrentHashMap<>();

    public static void setPos1(UUID uuid, BlockPos pos) { POS1.put(uuid, pos); }
    public static void setPos2(UUID uuid, BlockPos pos) { POS2.put(uuid, pos); }
    public static BlockPos getPos1(UUID uuid) { return POS1.get(uuid); }
    public static BlockPos getPos2(UUID uuid) { return POS2.get(uuid); }
    public static void clear(UUID uuid) { POS1.remove(uuid); POS2.remove(uuid); }
    /**
     * True only when both corners are set; they may be in any order.
     */
    public static boolean hasComplete(UUID uuid) { return POS1.containsKey(uuid) && POS2.containsKey(uuid); }
}
