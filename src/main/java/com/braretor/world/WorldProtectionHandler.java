/*
 * Restricts gameplay in dimensions whose namespace is "braretor" according to a per-world config,
 * which is looked up by the dimension's path. Most handlers take the registry namespace of the
 * entity, block or item involved and cancel the event when config.settings.isModActive rejects it.
 * Server players are usually told why in a red chat message. The spawn and tick handlers also
 * discard the rejected entity, and the spawn handler adds per-category toggles. Block placing,
 * breaking and clicking resend block states to nearby clients, and adventure-mode players are
 * switched to survival; these steps run even when the world has no config.
 */
package com.braretor.world;

import com.braretor.config.WorldConfig;
import com.braretor.config.WorldConfigManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * WorldProtectionHandler — surveille l'intégralité des actions
 * dans les mondes braretor. Bloque tout ce qui ne provient
 * pas de mods actifs dans le monde.
 */
public class WorldProtectionHandler {

    /**
     * The comparison is exact and case-sensitive, so "braretor:skyland" matches and
     * "minecraft:overworld" does not; a null level counts as not custom.
     */
    private boolean isCustomWorld(Level level) {
        if (level == null) return false;
        return "braretor".equals(level.dimension().location().getNamespace());
    }

    /**
     * The dimension path is the config key, so "braretor:skyland" looks up "skyland". Returns null
     * outside braretor dimensions, and callers must null-check both the config and its settings.
     */
    private WorldConfig getConfig(Level level) {
        if (!isCustomWorld(level)) return null;
        String worldName = level.dimension().location().getPath();
        return WorldConfigManager.get(worldName);
    }

    // ─────────────────────────────────────────
    // 1. Spawn d'entités — monstres, animaux, PNJ, Warden
    // ─────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only ServerPlayer is exempt here; any other entity, including a non-server Player, goes
        // through the filters below.
        if (event.getEntity() instanceof ServerPlayer) return; // laisser passer les joueurs

        WorldConfig config = getConfig(event.getLevel());
        // A braretor dimension with no config or no settings allows every entity.
        if (config == null || config.settings == null) return;

        // Filtrage par mod de l'entité
        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        // Filters apply in a fixed order: mod namespace, then the exact entity rule, then the
        // category toggles. The first rejection cancels, discards and returns.
        if (entityId != null) {
            String modNamespace = entityId.getNamespace().toLowerCase();
            if (!config.settings.isModActive(modNamespace)) {
                // Cancelling stops the entity from joining, and discard also marks the entity
                // object as removed.
                event.setCanceled(true);
                event.getEntity().discard();
                return;
            }
            // Filtrage entité exacte via EntityConfig
            if (config.settings.entityConfig != null && !config.settings.entityConfig.isEntityAllowed(entityId.toString(), config.settings.enabledMods)) {
                // Reached only when the namespace is active. The exact rule gets the full id, for
                // example "minecraft:zombie", along with the enabledMods list.
                event.setCanceled(true);
                event.getEntity().discard();
                return;
            }
        }

        // Monstres
        if (!config.settings.spawnMonsters && event.getEntity() instanceof Enemy) {
            // Enemy is an interface, so any modded mob that implements it also falls under
            // spawnMonsters.
            event.setCanceled(true);
            event.getEntity().discard();
            return;
        }

        // Animaux
        if (!config.settings.spawnAnimals && (event.getEntity() instanceof Animal || event.getEntity() instanceof AmbientCreature)) {
            // spawnAnimals covers both Animal and AmbientCreature subclasses, so bats share the
            // animal toggle.
            event.setCanceled(true);
            event.getEntity().discard();
            return;
        }

        // PNJ
        if (!config.settings.spawnNpcs && (event.getEntity() instanceof Villager || event.getEntity() instanceof WanderingTrader)) {
            // Only Villager and WanderingTrader and their subclasses count as NPCs here.
            event.setCanceled(true);
            event.getEntity().discard();
            return;
        }

        // Warden
        if (!config.settings.generateWarden && event.getEntity() instanceof Warden) {
            // A Warden is also an Enemy, so it is already rejected above when spawnMonsters is
            // false; generateWarden only decides when monsters are allowed.
            event.setCanceled(true);
            event.getEntity().discard();
        }
    }

    // ─────────────────────────────────────────
    // 4. Entités déjà présentes — suppression immédiate
    //    si type non autorisé
    // ─────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEntityTick(EntityTickEvent.Pre event) {
        var entity = event.getEntity();
        // Every Player is skipped here, not just ServerPlayer.
        if (entity instanceof Player) return;

        // This runs before every tick of every non-player entity, so entities that are already
        // present are dropped once their mod or exact id stops being allowed. The category toggles
        // are not checked here.
        WorldConfig config = getConfig(entity.level());
        if (config == null || config.settings == null) return;

        // Filtrage par mod de l'entité
        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (entityId != null) {
            String modNamespace = entityId.getNamespace().toLowerCase();
            if (!config.settings.isModActive(modNamespace)) {
                // Cancelling Pre skips the current tick, and discard removes the entity from the
                // level.
                event.setCanceled(true);
                entity.discard();
                return;
            }
            // Filtrage entité exacte via EntityConfig
            if (config.settings.entityConfig != null && !config.settings.entityConfig.isEntityAllowed(entityId.toString(), config.settings.enabledMods)) {
                event.setCanceled(true);
                entity.discard();
                return;
            }
        }
    }

    // ─────────────────────────────────────────
    // 2. Placement de blocs — uniquement serveur
    // ─────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only server levels are handled; on the client this returns at once.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (!isCustomWorld(serverLevel)) return;

        // With no config or no settings the mod check is skipped, but the resync below still runs
        // for every placement in a braretor dimension.
        WorldConfig config = getConfig(serverLevel);
        if (config != null && config.settings != null) {
            BlockState state = event.getPlacedBlock();
            // The block's registry namespace decides the outcome; placing "minecraft:stone" checks
            // "minecraft".
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            if (id != null) {
                String modNamespace = id.getNamespace().toLowerCase();
                if (!config.settings.isModActive(modNamespace)) {
                    event.setCanceled(true);
                    // Placements by non-player entities are cancelled without a message.
                    if (event.getEntity() instanceof ServerPlayer player) {
                        player.sendSystemMessage(Component.literal("§c[BrareTor] Bloc bloqué : le mod '" + id.getNamespace() + "' est inactif dans ce monde !"));
                    }
                    return;
                }
            }
        }

        // An event that is already cancelled on entry also skips the resync.
        if (event.isCanceled()) return;

        // The position is captured for a task queued for the next server tick, so the placement
        // has been applied by the time the task reads the state.
        BlockPos pos = event.getPos();
        
        // Au tick suivant, on synchronise l'état réel du bloc pour tous les joueurs proches
        serverLevel.getServer().tell(new TickTask(serverLevel.getServer().getTickCount() + 1, () -> {
           // The state is read when the task runs, so if the block changed again meanwhile, nearby
           // clients get the newer state.
           BlockState currentState = serverLevel.getBlockState(pos);
           ClientboundBlockUpdatePacket packet = new ClientboundBlockUpdatePacket(pos, currentState);
           
           for (ServerPlayer player : serverLevel.players()) {
               // Squared distance is compared with 64 * 64 = 4096, measured to the block's minimum
               // corner. A player 50 blocks away (2500) gets the packet; one 70 blocks away (4900)
               // does not.
               if (player.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) < 64 * 64) {
                   // After this loop the task also calls the level's own block-update path,
                   // passing air as the old state and flags 3.
                   player.connection.send(packet);
               }
           }

           // Force la mise à jour du bloc
           serverLevel.sendBlockUpdated(pos, Blocks.AIR.defaultBlockState(), currentState, 3);
        }));
    }

    // ─────────────────────────────────────────
    // 3. Utilisation d'objets (clic droit air/entité)
    // ─────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // This may run on either side; the config lookup depends only on the dimension key, and
        // only a ServerPlayer gets the message.
        WorldConfig config = getConfig(event.getLevel());
        if (config == null || config.settings == null) return;
        var stack = event.getItemStack();
        // An empty hand is never blocked.
        if (stack.isEmpty()) return;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null) {
            String mod = id.getNamespace().toLowerCase();
            if (!config.settings.isModActive(mod)) {
                event.setCanceled(true);
                if (event.getEntity() instanceof ServerPlayer player) {
                    player.sendSystemMessage(Component.literal("§c[BrareTor] Objet bloqué : le mod '" + id.getNamespace() + "' est désactivé dans ce monde !"));
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onUseItem(LivingEntityUseItemEvent.Start event) {
        // Item use by non-player living entities is not checked.
        if (!(event.getEntity() instanceof Player player)) return;
        WorldConfig config = getConfig(player.level());
        if (config == null || config.settings == null) return;
        var stack = event.getItem();
        if (stack.isEmpty()) return;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null) {
            String mod = id.getNamespace().toLowerCase();
            if (!config.settings.isModActive(mod)) {
                event.setCanceled(true);
                // Unlike the other handlers, the message goes to any Player, not only a
                // ServerPlayer.
                player.sendSystemMessage(Component.literal("§c[BrareTor] Utilisation bloquée : le mod '" + id.getNamespace() + "' est désactivé dans ce monde !"));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The held item is checked first, then the clicked block, and the first rejection returns.
        // Without a config, both checks are skipped and only the resync below runs.
        Level level = event.getLevel();
        WorldConfig config = getConfig(level);
        if (config != null && config.settings != null) {
            // 1. Filtrage de l'objet tenu
            var stack = event.getItemStack();
            if (!stack.isEmpty()) {
                ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (itemId != null && !config.settings.isModActive(itemId.getNamespace().toLowerCase())) {
                    event.setCanceled(true);
                    if (event.getEntity() instanceof ServerPlayer player) {
                        player.sendSystemMessage(Component.literal("§c[BrareTor] Objet bloqué : le mod '" + itemId.getNamespace() + "' est désactivé ici !"));
                    }
                    return;
                }
            }

            // 2. Filtrage du bloc ciblé
            var state = level.getBlockState(event.getPos());
            // The block's state is read at the clicked position in this event's level.
            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            if (blockId != null && !config.settings.isModActive(blockId.getNamespace().toLowerCase())) {
                event.setCanceled(true);
                if (event.getEntity() instanceof ServerPlayer player) {
                    player.sendSystemMessage(Component.literal("§c[BrareTor] Bloc inactif : le mod '" + blockId.getNamespace() + "' est désactivé dans ce monde !"));
                }
                return;
            }
        }

        // Anti-ghost blocks: Vérifie si le client a une vision fantôme d'un bloc
        if (event.getEntity() instanceof ServerPlayer player && isCustomWorld(player.level())) {
            // Runs for uncancelled clicks in braretor dimensions, config or not. Resending only
            // when the server sees air clears a block the client wrongly still shows.
            BlockPos pos = event.getPos();
            ServerLevel sLevel = player.serverLevel();
            BlockState serverState = sLevel.getBlockState(pos);

            // Si le serveur considère que c'est de l'air mais que le client clique,
            // il voit peut-être un bloc.
            if (serverState.isAir()) {
                player.connection.send(new ClientboundBlockUpdatePacket(pos, serverState));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onAttackEntity(AttackEntityEvent event) {
        var player = event.getEntity();
        if (player == null) return;

        WorldConfig config = getConfig(player.level());
        if (config == null || config.settings == null) return;

        // Only the main hand is checked; an item in the off hand never blocks an attack.
        var stack = player.getMainHandItem();
        if (!stack.isEmpty()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (id != null) {
                String modNamespace = id.getNamespace().toLowerCase();
                if (!config.settings.isModActive(modNamespace)) {
                    // The message goes to any Player, including a non-server one.
                    event.setCanceled(true);
                    player.sendSystemMessage(Component.literal("§c[BrareTor] Arme bloquée : le mod '" + id.getNamespace() + "' est inactif dans ce monde !"));
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDamage(LivingIncomingDamageEvent event) {
        // Two checks can block damage: the direct cause's entity type, then the attacking player's
        // held item.
        WorldConfig config = getConfig(event.getEntity().level());
        if (config == null || config.settings == null) return;

        // Bloque si la cause directe (projectile ou entité) vient d'un mod inactif
        if (event.getSource().getDirectEntity() != null) {
            // The direct entity is the projectile or the melee attacker itself. An arrow from a
            // modded bow is judged by the arrow's own type namespace.
            ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(event.getSource().getDirectEntity().getType());
            if (entityId != null && !config.settings.isModActive(entityId.getNamespace().toLowerCase())) {
                event.setCanceled(true);
                return;
            }
        }

        // getEntity is the entity responsible for the damage. Its main-hand item is read at damage
        // time, which can differ from the item that launched a projectile.
        if (event.getSource().getEntity() instanceof Player player) {
            var stack = player.getMainHandItem();
            if (!stack.isEmpty()) {
                ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (itemId != null && !config.settings.isModActive(itemId.getNamespace().toLowerCase())) {
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The held item is checked first, then the target entity's type namespace; either one can
        // cancel.
        WorldConfig config = getConfig(event.getLevel());
        if (config == null || config.settings == null) return;

        var stack = event.getItemStack();
        if (!stack.isEmpty()) {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (itemId != null && !config.settings.isModActive(itemId.getNamespace().toLowerCase())) {
                event.setCanceled(true);
                if (event.getEntity() instanceof ServerPlayer player) {
                    player.sendSystemMessage(Component.literal("§c[BrareTor] Objet inactif pour le mod '" + itemId.getNamespace() + "' !"));
                }
                return;
            }
        }

        // Bloquer l'interaction selon le mod de l'entité
        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(event.getTarget().getType());
        if (entityId != null && !config.settings.isModActive(entityId.getNamespace().toLowerCase())) {
            event.setCanceled(true);
            if (event.getEntity() instanceof ServerPlayer player) {
                player.sendSystemMessage(Component.literal("§c[BrareTor] Entité appartenant au mod inactif '" + entityId.getNamespace() + "' !"));
            }
        }
    }

    // ─────────────────────────────────────────
    // 5. Lenteur de minage
    // ─────────────────────────────────────────

    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Runs at default priority and does not depend on the world config.
        var player = event.getEntity();
        if (player == null) return;
        if (!isCustomWorld(player.level())) return;

        // Cancelled break-speed events are left untouched.
        if (event.isCanceled()) return;

        // Une vitesse nulle est ramenée à 1.0
        if (event.getNewSpeed() <= 0) {
            // Only zero or negative speeds are raised: -0.5 becomes 1.0, while a small positive
            // speed such as 0.01 is kept.
            event.setNewSpeed(1.0f);
        }
    }

    /**
     * LOWEST priority makes this handler run after the other listeners, so the cancellation check
     * below sees their decisions.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (!isCustomWorld(serverLevel)) return;

        // Si l'événement a été annulé par un autre mod, on respecte cette décision
        if (event.isCanceled()) return;

        BlockPos pos = event.getPos();
        Player eventPlayer = event.getPlayer();
        // When the breaker is not a ServerPlayer this is null, and the loop below then sends air
        // to every nearby player.
        ServerPlayer player = eventPlayer instanceof ServerPlayer sp ? sp : null;

        // 1. Envoyer de l'air au joueur et aux joueurs proches pour éviter les Ghost Blocks
        if (player != null && player.connection != null) {
            // Air is sent before the server removes the block, so the breaking client sees the
            // hole at once.
            player.connection.send(new ClientboundBlockUpdatePacket(pos, Blocks.AIR.defaultBlockState()));
        }
        for (ServerPlayer p : serverLevel.players()) {
           // The breaker is skipped here because it already got its own packet. The same 64-block
           // squared-distance rule as for placement applies.
           if (p != player && p.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) < 64 * 64) {
               p.connection.send(new ClientboundBlockUpdatePacket(pos, Blocks.AIR.defaultBlockState()));
           }
        }
        
        // On planifie un autre update pour corriger les éventuels ghost blocks / trous laissés par le rendu client
        serverLevel.getServer().tell(new TickTask(serverLevel.getServer().getTickCount() + 1, () -> {
            // The real state is read one tick later, so if the break did not go through, the
            // surviving block is sent back to nearby clients.
            BlockState actualState = serverLevel.getBlockState(pos);
            ClientboundBlockUpdatePacket fixPacket = new ClientboundBlockUpdatePacket(pos, actualState);
            
            for (ServerPlayer p2 : serverLevel.players()) {
                if (p2.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) < 64 * 64) {
                    p2.connection.send(fixPacket);
                }
            }
            serverLevel.sendBlockUpdated(pos, Blocks.AIR.defaultBlockState(), actualState, 3);
        }));
    }

    @SubscribeEvent
    public void onHarvestCheck(PlayerEvent.HarvestCheck event) {
    }
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after each tick of every server player.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 1. Protection Aventure -> Survie
        if (isCustomWorld(player.level()) && player.gameMode.getGameModeForPlayer() == GameType.ADVENTURE) {
            // Only ADVENTURE is changed; creative and spectator are left alone. After the switch
            // the check no longer matches, so the message is sent once for each switch.
            player.setGameMode(GameType.SURVIVAL);
            player.sendSystemMessage(Component.literal("§e[BrareTor] Gamemode corrigé: aventure → survie"));
        }

    }

    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only server players in braretor dimensions are handled, whatever the config says.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isCustomWorld(player.level())) return;

        BlockPos pos = event.getPos();
        ServerLevel sLevel = player.serverLevel();
        BlockState serverState = sLevel.getBlockState(pos);

        // As with right-click, the server state is resent only when the server sees air, removing
        // an invisible block the client still keeps.
        if (serverState.isAir()) {
            // Synchronisation forcée pour éliminer les vrais Ghost Blocks (murs invisibles)
            player.connection.send(new ClientboundBlockUpdatePacket(pos, serverState));
        }
    }
}
