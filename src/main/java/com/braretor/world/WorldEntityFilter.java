package com.braretor.world;

import com.braretor.config.WorldConfig;
import com.braretor.config.WorldConfigManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Filters entities joining a level based on the world's EntityConfig.
 *
 * Key rules:
 *  - Players are never suppressed.
 *  - Entities from mods that are not active in the world are cancelled.
 *  - Otherwise, the EntityConfig decides whether the entity is allowed.
 */
public class WorldEntityFilter {

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();

        // ── Player guard (always let players join) ───────────────────────────
        if (entity instanceof Player) return;

        // Client-side joins are never filtered.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        WorldConfig config = WorldConfigManager.get(
                serverLevel.dimension().location().getPath());
        if (config == null || config.settings == null) return;

        ResourceLocation entityId =
                BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // An entity type with no registry key is always allowed.
        if (entityId == null) return;

        String namespace = entityId.getNamespace().toLowerCase();
        // The mod check uses isModActive, while the allow-list below receives the enabledMods set.
        if (!"minecraft".equalsIgnoreCase(namespace) && !config.settings.isModActive(namespace)) {
            event.setCanceled(true);
            return;
        }

        // Without an entityConfig, every vanilla or active-mod entity is allowed.
        if (config.settings.entityConfig == null) return;

        // ── Check mob allow-list ─────────────────────────────────────────────
        if (!config.settings.entityConfig.isEntityAllowed(entityId.toString(), config.settings.enabledMods)) {
            // Cancelling the event keeps the entity from being added to the level.
            event.setCanceled(true);
        }
    }
}
