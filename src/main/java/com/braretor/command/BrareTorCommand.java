/*
 * Registers the in-game command trees for managing extra worlds, warps and warp-linked portals,
 * turning each subcommand into a call on the world, config, warp, portal-selection or permission
 * managers and reporting the outcome as chat text. Three roots are registered in order. "braretor"
 * holds every world and portal subcommand behind one permission gate. "warp" checks permissions
 * per subcommand. "cw" copies the braretor node's requirement and redirects into it, so braretor
 * must already be registered when cw is built. World create and edit parse their shared arguments
 * in handleCreate and handleEdit, which build a WorldCreationSettings for the dynamic world
 * manager. Portal creation depends on corners kept per player UUID by the selection manager:
 * earlier pos1/pos2 commands or the wand store them, and portal create reads them back.
 */
package com.braretor.command;

import com.braretor.config.WorldConfig;
import com.braretor.config.WorldConfigManager;
import com.braretor.config.WorldCreationSettings;
import com.braretor.network.payload.OpenWorldManagerPayload;
import com.braretor.permission.PermissionUtil;
import com.braretor.portal.PortalManager;
import com.braretor.portal.PortalSelectionManager;
import com.braretor.warp.Warp;
import com.braretor.warp.WarpManager;
import com.braretor.world.DynamicWorldManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds no state: every member is static, and only register is called from outside, the rest being
 * helpers for the command lambdas.
 */
public class BrareTorCommand {

    /**
     * Must run once per dispatcher. The cw alias at the end looks up the braretor child by name,
     * so getChild would return null and getRequirement would throw if that registration were moved
     * after the alias.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier checks this predicate before any child is parsed or suggested. A source with
        // neither the braretor.admin node nor vanilla permission level 2 does not see the command
        // at all. Some subcommands add their own stricter checks on top.
        dispatcher.register(Commands.literal("braretor")
                .requires(source -> PermissionUtil.has(source, "braretor.admin") || source.hasPermission(2))
                // /cw gui - open GUI instructions
                .then(Commands.literal("gui").executes(ctx -> {
                    // getPlayerOrException throws a command syntax exception for console or
                    // command-block sources, so this subcommand works only for players.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    player.sendSystemMessage(Component.literal("§e[BrareTor] GUI: Appuie sur §bM §epour ouvrir le World Manager (ou /cw open)"));
                    return 1;
                }))
                // /cw open - command fallback for GUI
                .then(Commands.literal("open").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    player.sendSystemMessage(Component.literal("§aOuverture du WorldForge... (GUI)"));
                    // The payload carries no fields; only its arrival tells the client side to
                    // act, and nothing here waits for a reply.
                    PacketDistributor.sendToPlayer(player, new OpenWorldManagerPayload());
                    return 1;
                }))
                // /cw list
                .then(Commands.literal("list").executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    // The count is read once for the header and the collection is iterated again
                    // below. The false flag keeps these lines from being broadcast to other
                    // operators.
                    src.sendSuccess(() -> Component.literal("§6=== Mondes BrareTor (" + WorldConfigManager.getAll().size() + ") ==="), false);
                    for (WorldConfig cfg : WorldConfigManager.getAll()) {
                        // A sub-world is recognised only by a non-null parentId, and the suffix is
                        // appended after the load state at the end of the line.
                        String parent = cfg.parentId != null ? " §7[sous-monde de " + cfg.parentId + "]" : "";
                        // Each message lambda captures the cfg of its own iteration, so every line
                        // shows the matching world.
                        src.sendSuccess(() -> Component.literal("§e- " + cfg.id + " §7(" + cfg.settings.worldType + "/" + cfg.settings.dimension + ") seed:" + cfg.seed + (cfg.loaded ? " §a[loaded]" : " §c[unloaded]") + parent), false);
                    }
                    return 1;
                }))
                // /cw create <id> <seed> <type> <dimension> [parent]
                .then(Commands.literal("create")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("seed", LongArgumentType.longArg())
                                        .then(Commands.argument("type", StringArgumentType.word())
                                                .suggests((ctx, b) -> {
                                                    // Suggestions are the enum constant names in lower
                                                    // case, matching the upper-casing done in
                                                    // handleCreate and handleEdit before valueOf. Any
                                                    // other word still parses here and only fails there.
                                                    for (var t : WorldCreationSettings.WorldType.values()) b.suggest(t.name().toLowerCase());
                                                    return b.buildFuture();
                                                })
                                                .then(Commands.argument("dimension", StringArgumentType.word())
                                                        .suggests((ctx, b) -> {
                                                            for (var d : WorldCreationSettings.DimensionType.values()) b.suggest(d.name().toLowerCase());
                                                            return b.buildFuture();
                                                        })
                                                        .executes(ctx -> handleCreate(ctx, null))
                                                        .then(Commands.argument("parent", StringArgumentType.word())
                                                                .suggests((ctx, b) -> {
                                                                    // Parent suggestions list every known world id, but
                                                                    // the argument accepts any word. handleCreate does
                                                                    // no existence check itself; it only lowercases the
                                                                    // value.
                                                                    for (var cfg : WorldConfigManager.getAll()) b.suggest(cfg.id);
                                                                    return b.buildFuture();
                                                                })
                                                                .executes(ctx -> handleCreate(ctx, StringArgumentType.getString(ctx, "parent")))
                                                        )
                                                )
                                        )
                                )
                        )
                )
                // /cw edit <id> <seed> <type> <dimension> [parent]
                .then(Commands.literal("edit")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> {
                                    // Only the edit id gets suggestions of existing worlds; the
                                    // parent argument of edit has no suggestion provider.
                                    for (var cfg : WorldConfigManager.getAll()) b.suggest(cfg.id);
                                    return b.buildFuture();
                                })
                                .then(Commands.argument("seed", LongArgumentType.longArg())
                                        .then(Commands.argument("type", StringArgumentType.word())
                                                .suggests((ctx, b) -> {
                                                    for (var t : WorldCreationSettings.WorldType.values()) b.suggest(t.name().toLowerCase());
                                                    return b.buildFuture();
                                                })
                                                .then(Commands.argument("dimension", StringArgumentType.word())
                                                        .suggests((ctx, b) -> {
                                                            for (var d : WorldCreationSettings.DimensionType.values()) b.suggest(d.name().toLowerCase());
                                                            return b.buildFuture();
                                                        })
                                                        .executes(ctx -> handleEdit(ctx, null))
                                                        .then(Commands.argument("parent", StringArgumentType.word())
                                                                .executes(ctx -> handleEdit(ctx, StringArgumentType.getString(ctx, "parent")))
                                                        )
                                                )
                                        )
                                )
                        )
                )
                // /cw delete <id> [confirm]
                .then(Commands.literal("delete")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> {
                                    // Without the trailing confirm literal nothing is deleted; the
                                    // source is only told the exact command to repeat.
                                    String id = StringArgumentType.getString(ctx, "id");
                                    ctx.getSource().sendSuccess(() -> Component.literal("§cPour confirmer: /braretor delete " + id + " confirm"), false);
                                    return 1;
                                })
                                .then(Commands.literal("confirm")
                                        .executes(ctx -> {
                                            String id = StringArgumentType.getString(ctx, "id");
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer p = src.getPlayerOrException();
                                            // This is a second check beyond the root requirement,
                                            // so a caller who passed the admin gate can still be
                                            // refused here.
                                            if (!PermissionUtil.canDeleteWorld(p)) { src.sendFailure(Component.literal("§cPas de permission")); return 0; }
                                            // The third argument is true, matching the message
                                            // that files were removed too. A false result is
                                            // reported as the world not existing.
                                            boolean ok = DynamicWorldManager.get().deleteWorld(src.getServer(), id, true);
                                            if (ok) src.sendSuccess(() -> Component.literal("§aMonde '" + id + "' supprimé (fichiers inclus)"), true);
                                            else src.sendFailure(Component.literal("§cMonde introuvable: " + id));
                                            // Brigadier treats the return value as the success
                                            // count, with 0 meaning nothing happened.
                                            return ok ? 1 : 0;
                                        })
                                )
                        )
                )
                // /cw clone <source> <newId>
                .then(Commands.literal("clone")
                        .then(Commands.argument("source", StringArgumentType.word())
                                .then(Commands.argument("newId", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String sourceId = StringArgumentType.getString(ctx, "source");
                                            String newId = StringArgumentType.getString(ctx, "newId");
                                            CommandSourceStack source = ctx.getSource();
                                            try {
                                                // The last argument is passed as null. Any exception
                                                // thrown by the clone becomes a failure message
                                                // carrying only its text.
                                                DynamicWorldManager.get().cloneWorld(source.getServer(), sourceId, newId, null);
                                                source.sendSuccess(() -> Component.literal("§aClone créé: " + sourceId + " -> " + newId + " (tout copié)"), true);
                                            } catch (Exception e) {
                                                source.sendFailure(Component.literal("§cErreur clone: " + e.getMessage()));
                                            }
                                            // 1 is returned on the error path as well, so the
                                            // count does not tell success from failure here.
                                            return 1;
                                        })
                                )
                        )
                )
                // /cw tp <world>
                .then(Commands.literal("tp")
                        .then(Commands.argument("world", StringArgumentType.word())
                                .suggests((ctx, b) -> {
                                    for (var cfg : WorldConfigManager.getAll()) b.suggest(cfg.id);
                                    // The three vanilla names are added after the custom ids;
                                    // whether teleportToWorld resolves them is up to the world
                                    // manager.
                                    b.suggest("overworld"); b.suggest("nether"); b.suggest("end");
                                    return b.buildFuture();
                                })
                                .executes(ctx -> {
                                    String worldId = StringArgumentType.getString(ctx, "world");
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // A false result is shown as an unknown world, and the message
                                    // hints that unloaded worlds are loaded when teleported to.
                                    boolean ok = DynamicWorldManager.get().teleportToWorld(player, worldId);
                                    if (!ok) {
                                        ctx.getSource().sendFailure(Component.literal("§cMonde introuvable: " + worldId + " (après restart, le monde est auto-chargé au TP)"));
                                    }
                                    return ok ? 1 : 0;
                                })
                        )
                )

                // /cw portal - création de portail avec baguette et clics
                .then(Commands.literal("portal")
                        // Donne une baguette golden axe personnalisée (clic gauche = pos1, droit = pos2)
                        .then(Commands.literal("wand").executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // The wand is an ordinary golden axe, marked only by its custom name
                            // and an empty custom-data tag. Any code that reacts to wand clicks
                            // has to match on those components.
                            ItemStack wand = new ItemStack(Items.GOLDEN_AXE);
                            wand.set(DataComponents.CUSTOM_NAME, Component.literal("§6Baguette Portail §7(BrareTor)"));
                            wand.set(DataComponents.CUSTOM_DATA, CustomData.of(new CompoundTag()));
                            // Inventory add returns false when there is no room. The stack is then
                            // simply dropped from scope, not spawned in the world, and the command
                            // reports failure.
                            if (!p.getInventory().add(wand)) {
                                ctx.getSource().sendFailure(Component.literal("§cInventaire plein : baguette non donnée"));
                                return 0;
                            }
                            p.sendSystemMessage(Component.literal("§a✨ Baguette donnée ! §7Clic GAUCHE=pos1, DROIT=pos2 → §e/cw portal create <bloc> <warp> §7et le portail VIOLET se construit tout seul (1 clic)"));
                            p.sendSystemMessage(Component.literal("§7Exemple: §f/cw portal create minecraft:stone_bricks mon_warp §7→ cadre + portail violet auto"));
                            return 1;
                        }))
                        // /cw portal pos1 - position à tes pieds
                        .then(Commands.literal("pos1").executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // blockPosition is the block containing the player's feet, so standing
                            // on a floor stores the air block just above it.
                            BlockPos pos = p.blockPosition();
                            PortalSelectionManager.setPos1(p.getUUID(), pos);
                            p.sendSystemMessage(Component.literal("§aPos1 définie: " + pos.toShortString() + " §7(à tes pieds)"));
                            // Completion is checked after storing, so setting pos1 when pos2
                            // already exists reports the selection as complete.
                            if (PortalSelectionManager.hasComplete(p.getUUID())) {
                                p.sendSystemMessage(Component.literal("§eSélection complète ! Fais §f/cw portal create <bloc> <warp>"));
                            } else {
                                p.sendSystemMessage(Component.literal("§7Fais §f/cw portal pos2 §7après t'être déplacé, ou utilise la baguette"));
                            }
                            return 1;
                        }))
                        // /cw portal pos2
                        .then(Commands.literal("pos2").executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            BlockPos pos = p.blockPosition();
                            PortalSelectionManager.setPos2(p.getUUID(), pos);
                            p.sendSystemMessage(Component.literal("§aPos2 définie: " + pos.toShortString()));
                            if (PortalSelectionManager.hasComplete(p.getUUID())) {
                                p.sendSystemMessage(Component.literal("§eSélection complète ! §7Taille min 1x3, max 32x32. Fais §f/cw portal create <bloc> <warp>"));
                                BlockPos p1 = PortalSelectionManager.getPos1(p.getUUID());
                                BlockPos p2 = PortalSelectionManager.getPos2(p.getUUID());
                                // Each extent is the absolute coordinate difference plus one,
                                // because both corners are inclusive. For pos1 (0,64,0) and pos2
                                // (0,66,3) this prints 1x3x4.
                                p.sendSystemMessage(Component.literal("§7Taille sélection: " + (Math.abs(p1.getX()-p2.getX())+1) + "x" + (Math.abs(p1.getY()-p2.getY())+1) + "x" + (Math.abs(p1.getZ()-p2.getZ())+1) + " §8(min 1x3 vertical)"));
                            }
                            return 1;
                        }))
                        // /cw portal create stone_bricks <warp> - construit auto le cadre + portail violet
                        .then(Commands.literal("create")
                                .then(Commands.argument("frameBlock", ResourceLocationArgument.id())
                                        .suggests((ctx, b) -> {
                                            // Blocs courants pour cadre
                                            b.suggest("minecraft:stone_bricks");
                                            b.suggest("minecraft:cobblestone");
                                            b.suggest("minecraft:stone");
                                            b.suggest("minecraft:oak_planks");
                                            return b.buildFuture();
                                        })
                                        .then(Commands.argument("warp", StringArgumentType.word())
                                                .suggests((ctx, b) -> {
                                                    for (var w : WarpManager.getAll()) b.suggest(w.id);
                                                    return b.buildFuture();
                                                })
                                                .executes(ctx -> {
                                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                                    // ResourceLocationArgument fills in the minecraft
                                                    // namespace when none is typed, so stone_bricks
                                                    // reaches the portal manager as
                                                    // minecraft:stone_bricks.
                                                    String frameBlock = ResourceLocationArgument.getId(ctx, "frameBlock").toString();
                                                    String warpId = StringArgumentType.getString(ctx, "warp");
                                                    BlockPos pos1 = PortalSelectionManager.getPos1(p.getUUID());
                                                    BlockPos pos2 = PortalSelectionManager.getPos2(p.getUUID());
                                                    // Either corner can be missing if only one was set
                                                    // or the selection was cleared. This stops an
                                                    // unfinished selection before the portal manager is
                                                    // called.
                                                    if (pos1 == null || pos2 == null) {
                                                        ctx.getSource().sendFailure(Component.literal("§cSélection incomplète ! Fais /cw portal pos1 et /cw portal pos2 ou utilise la baguette (clic gauche/droit)"));
                                                        return 0;
                                                    }
                                                    // Size, block and warp are checked inside
                                                    // createPortalFromSelection. On false this command
                                                    // adds no message of its own, so any explanation
                                                    // comes from that call.
                                                    boolean ok = PortalManager.createPortalFromSelection(p, pos1, pos2, frameBlock, warpId);
                                                    if (ok) {
                                                        p.sendSystemMessage(Component.literal("§a✓ Portail VIOLET construit ! §7Cadre en " + frameBlock + ", lié à warp " + warpId + " §7(marche DANS le portail pour TP)"));
                                                        // The help text is repeated after every successful
                                                        // build as a reminder of the workflow.
                                                        showPortalHelp(p);
                                                    }
                                                    return ok ? 1 : 0;
                                                })
                                        )
                                )
                        )
                        // /cw portal show - liste les portails et les affiche en particules
                        .then(Commands.literal("show").executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            p.sendSystemMessage(Component.literal("§6=== Portails visuels ==="));
                            for (Warp w : WarpManager.getAll()) {
                                // Only warps whose portal has a first corner are listed and
                                // outlined.
                                if (w.portal != null && w.portal.pos1 != null) {
                                    p.sendSystemMessage(Component.literal("§e- Portail " + w.id + " §7" + w.portal.pos1.toShortString() + " -> " + w.portal.pos2.toShortString() + " §7bloc=" + w.portal.frameBlock + " -> warp " + w.linkedTo));
                                    // particules autour du portail
                                    try {
                                        // Particles go to the caller's current level, whatever
                                        // dimension the portal was built in, and are sent to that
                                        // player only. Any exception while sending is swallowed so
                                        // the remaining portals are still listed.
                                        ServerLevel level = p.serverLevel();
                                        // A block gets a particle when any of its coordinates
                                        // equals that of either corner, i.e. it lies on a face of
                                        // the box. For a portal one block thick from (0,64,0) to
                                        // (0,66,2), every block has x == p1.getX(), so all nine
                                        // get one.
                                        BlockPos p1 = w.portal.pos1;
                                        BlockPos p2 = w.portal.pos2;
                                        // The loops walk the inclusive bounding box from min to
                                        // max on each axis, so the order in which the corners were
                                        // picked does not matter.
                                        for (int x = Math.min(p1.getX(), p2.getX()); x <= Math.max(p1.getX(), p2.getX()); x++)
                                            for (int y = Math.min(p1.getY(), p2.getY()); y <= Math.max(p1.getY(), p2.getY()); y++)
                                                for (int z = Math.min(p1.getZ(), p2.getZ()); z <= Math.max(p1.getZ(), p2.getZ()); z++) {
                                                    // particule sur chaque bloc du bord de la sélection
                                                    if (x == p1.getX() || x == p2.getX() || y == p1.getY() || y == p2.getY() || z == p1.getZ() || z == p2.getZ())
                                                        level.sendParticles(p, ParticleTypes.END_ROD, true, x+0.5, y+0.5, z+0.5, 1, 0,0,0,0);
                                                }
                                    } catch (Exception ignored) {}
                                }
                            }
                            // This test checks only portal != null, looser than the listing
                            // condition, so a portal without pos1 suppresses this message while
                            // not being listed either.
                            if (WarpManager.getAll().stream().noneMatch(w -> w.portal != null)) p.sendSystemMessage(Component.literal("§7Aucun portail. Crée-en un avec baguette + /cw portal create"));
                            return 1;
                        }))
                        // /cw portal clear - reset selection
                        .then(Commands.literal("clear").executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // The selection is keyed by UUID, so only the caller's own corners are
                            // reset.
                            PortalSelectionManager.clear(p.getUUID());
                            p.sendSystemMessage(Component.literal("§aSélection effacée"));
                            return 1;
                        }))
                        // /cw portal help
                        .then(Commands.literal("help").executes(ctx -> {
                            // Same text as the one shown after a successful portal create.
                            showPortalHelp(ctx.getSource().getPlayerOrException());
                            return 1;
                        }))
                )

                // /cw createsub <parent> <id> <seed>
                .then(Commands.literal("createsub")
                        .then(Commands.argument("parent", StringArgumentType.word())
                                .suggests((ctx, b) -> {
                                    for (var cfg : WorldConfigManager.getAll()) b.suggest(cfg.id);
                                    return b.buildFuture();
                                })
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("seed", LongArgumentType.longArg())
                                                .executes(ctx -> {
                                                    String parent = StringArgumentType.getString(ctx, "parent");
                                                    String subId = StringArgumentType.getString(ctx, "id");
                                                    long seed = LongArgumentType.getLong(ctx, "seed");
                                                    CommandSourceStack src = ctx.getSource();
                                                    // The returned player is discarded; the call only
                                                    // makes non-player sources fail before any world is
                                                    // created.
                                                    src.getPlayerOrException();
                                                    try {
                                                        // subId is passed for both the id and the following
                                                        // argument. A creation failure is reported by its
                                                        // exception text, and the command still returns 1.
                                                        DynamicWorldManager.get().createSubWorld(src.getServer(), parent, subId, subId, seed);
                                                        src.sendSuccess(() -> Component.literal("§aSous-monde '" + subId + "' créé sous '" + parent + "' (seed " + seed + ")"), true);
                                                    } catch (Exception e) {
                                                        src.sendFailure(Component.literal("§cErreur: " + e.getMessage()));
                                                    }
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )
        );

        // /warp - gestion des téléportations + création dynamique
        dispatcher.register(Commands.literal("warp")
                // /warp create <nom> - crée à ta position actuelle
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    // greedyString consumes the rest of the line, so names may
                                    // contain spaces. The stored id is the slugified form, and the
                                    // typed name is kept alongside it.
                                    String name = StringArgumentType.getString(ctx, "name");
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    // The warp root has no requires clause, so this check is what
                                    // restricts creation.
                                    if (!PermissionUtil.has(p, "braretor.warp.create")) {
                                        ctx.getSource().sendFailure(Component.literal("§cPas de perm: braretor.warp.create"));
                                        return 0;
                                    }
                                    String id = WarpManager.slugify(name);
                                    // Duplicates are detected on the slug, so two names that
                                    // slugify to the same id collide.
                                    if (WarpManager.exists(id)) {
                                        ctx.getSource().sendFailure(Component.literal("§cWarp déjà existant: " + id));
                                        return 0;
                                    }
                                    // The dimension is stored as its full resource location
                                    // string, such as minecraft:overworld.
                                    String dim = p.level().dimension().location().toString();
                                    // The current position is stored with rotation, yaw from
                                    // getYRot passed before pitch from getXRot.
                                    Warp warp = new Warp(id, name, dim, p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
                                    WarpManager.add(warp);
                                    // Create and delete both call saveAll with the server right
                                    // after changing the warp set, while link receives the server
                                    // as an argument instead.
                                    WarpManager.saveAll(p.server);
                                    // The int casts truncate toward zero, so x = -3.7 prints as
                                    // -3.
                                    ctx.getSource().sendSuccess(() -> Component.literal("§aWarp '" + name + "' créé (" + id + ") à " + (int)p.getX() + " " + (int)p.getY() + " " + (int)p.getZ() + " [" + dim + "]"), true);
                                    ctx.getSource().sendSuccess(() -> Component.literal("§7Visible dans /cw -> Manage Teleports, lie-le à un autre warp avec §f/warp link"), false);
                                    return 1;
                                })
                        )
                )
                // /warp delete <warp>
                .then(Commands.literal("delete")
                        .then(Commands.argument("warp", StringArgumentType.word())
                                .suggests((ctx, b) -> { for (Warp w : WarpManager.getAll()) b.suggest(w.id); return b.buildFuture(); })
                                .executes(ctx -> {
                                    String id = StringArgumentType.getString(ctx, "warp");
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    // Deletion is gated by its own permission node, and a null
                                    // return from remove marks an unknown id.
                                    if (!PermissionUtil.has(p, "braretor.warp.delete")) { ctx.getSource().sendFailure(Component.literal("§cNo perm")); return 0; }
                                    if (WarpManager.remove(id) == null) { ctx.getSource().sendFailure(Component.literal("§cWarp introuvable")); return 0; }
                                    // retirer des liens aussi
                                    for (Warp w : WarpManager.getAll()) w.unlink(id);
                                    WarpManager.saveAll(p.server);
                                    ctx.getSource().sendSuccess(() -> Component.literal("§aWarp supprimé: " + id), true);
                                    return 1;
                                })
                        )
                )
                // /warp link <source> <dest> <oneway|twoway> - lier (particules visibles ensuite)
                .then(Commands.literal("link")
                        .then(Commands.argument("source", StringArgumentType.word())
                                .then(Commands.argument("dest", StringArgumentType.word())
                                        .then(Commands.argument("type", StringArgumentType.word())
                                                .suggests((ctx, b) -> { b.suggest("oneway"); b.suggest("twoway"); return b.buildFuture(); })
                                                .executes(ctx -> {
                                                    String sourceId = StringArgumentType.getString(ctx, "source");
                                                    String destId = StringArgumentType.getString(ctx, "dest");
                                                    String typeStr = StringArgumentType.getString(ctx, "type");
                                                    // Only oneway, in any letter case, selects ONE_WAY;
                                                    // every other word, including a typo such as onway,
                                                    // yields TWO_WAY.
                                                    Warp.LinkType linkType = typeStr.equalsIgnoreCase("oneway") ? Warp.LinkType.ONE_WAY : Warp.LinkType.TWO_WAY;
                                                    try {
                                                        // No permission is checked for linking, unlike
                                                        // create and delete. Any exception from link is
                                                        // shown as its bare message.
                                                        WarpManager.link(sourceId, destId, linkType, ctx.getSource().getServer());
                                                        ctx.getSource().sendSuccess(() -> Component.literal("§aLien créé: " + sourceId + " -> " + destId + " (" + linkType + ") §7visible en particules"), true);
                                                    } catch (Exception e) {
                                                        ctx.getSource().sendFailure(Component.literal("§c" + e.getMessage()));
                                                    }
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )
                // /warp list
                .then(Commands.literal("list").executes(ctx -> {
                    // The header counts all warps; portals are only flagged per line here, not
                    // drawn.
                    ctx.getSource().sendSuccess(() -> Component.literal("§6=== Warps (" + WarpManager.getAll().size() + ") === §7(utilise /cw portal show pour voir)"), false);
                    for (Warp w : WarpManager.getAll()) {
                        String portal = w.portal != null ? " §d[PORTAIL]" : "";
                        // linkedTo is printed through its own string form, and positions are
                        // truncated the same way as in create.
                        ctx.getSource().sendSuccess(() -> Component.literal("§e- " + w.id + " §7'" + w.name + "' [" + w.dimension + "] @ " + (int)w.x + "," + (int)w.y + "," + (int)w.z + " -> liés: " + w.linkedTo + portal), false);
                    }
                    return 1;
                }))
                // /warp <warp> - TP au warp
                .then(Commands.argument("warp", StringArgumentType.word())
                        .suggests((ctx, b) -> { for (Warp w : WarpManager.getAll()) b.suggest(w.id); return b.buildFuture(); })
                        .executes(ctx -> {
                            // Brigadier prefers a literal child over this argument when the input
                            // matches one, so a warp whose id is create, delete, link or list
                            // cannot be reached through this form.
                            String id = StringArgumentType.getString(ctx, "warp");
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // Whether the teleport succeeds is decided by WarpManager; on false
                            // this code sends no message of its own.
                            return WarpManager.teleport(p, id) ? 1 : 0;
                        })
                )
        );
        // Alias court /cw
        dispatcher.register(Commands.literal("cw")
                .requires(dispatcher.getRoot().getChild("braretor").getRequirement())
                .redirect(dispatcher.getRoot().getChild("braretor")));
    }

    /**
     * Shared by both create forms, with parent null when the optional argument was omitted. Every
     * exception is caught and shown as a failure carrying the exception message, returning 0. That
     * includes the non-player exception and an unknown type or dimension rejected by valueOf.
     */
    private static int handleCreate(CommandContext<CommandSourceStack> ctx, String parent) {
        try {
            String id = StringArgumentType.getString(ctx, "id");
            long seed = LongArgumentType.getLong(ctx, "seed");
            String typeStr = StringArgumentType.getString(ctx, "type");
            String dimStr = StringArgumentType.getString(ctx, "dimension");
            CommandSourceStack src = ctx.getSource();
            ServerPlayer player = src.getPlayerOrException();
            if (!PermissionUtil.canCreateWorld(player)) {
                src.sendFailure(Component.literal("§cPas de permission: braretor.world.create"));
                return 0;
            }

            WorldCreationSettings settings = new WorldCreationSettings();
            // The id is lowercased for storage while the typed form becomes the display name, so
            // MyWorld gives id myworld and display name MyWorld.
            settings.id = id.toLowerCase();
            settings.displayName = id;
            settings.seed = seed;
            // A seed of 0 is stored but flagged as random, so 0 cannot be requested as a literal
            // seed through this command.
            if (seed == 0) settings.randomSeed = true;
            // valueOf throws IllegalArgumentException for an unknown name. For example, a typed
            // flatt becomes FLATT and is rejected unless the enum has that constant, and the catch
            // turns this into a failure message.
            settings.worldType = WorldCreationSettings.WorldType.valueOf(typeStr.toUpperCase());
            settings.dimension = WorldCreationSettings.DimensionType.valueOf(dimStr.toUpperCase());
            // An empty parent is treated like an omitted one.
            if (parent != null && !parent.isEmpty()) settings.parentId = parent.toLowerCase();
            // Structures and villages are always switched on for worlds created by command,
            // whereas edit copies the stored values.
            settings.generateStructures = true;
            settings.generateVillages = true;

            // Creation runs before any message, so an exception here skips both success lines.
            DynamicWorldManager.get().createWorld(src.getServer(), settings);
            String parentInfo = settings.parentId != null ? " §7(sous-monde de " + settings.parentId + ")" : "";
            src.sendSuccess(() -> Component.literal("§aMonde '" + id + "' créé ! (seed=" + seed + ", type=" + settings.worldType + ", dim=" + settings.dimension + ")" + parentInfo), true);
            src.sendSuccess(() -> Component.literal("§7Le monde est injecté et persistant après restart. Fais §f/cw tp " + id), false);
            return 1;
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("§cErreur: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Replaces the seed, type and dimension of an existing world while carrying over other
     * generator settings from its stored config. As in creation, every exception ends as a failure
     * message, and here the stack trace is also printed.
     */
    private static int handleEdit(CommandContext<CommandSourceStack> ctx, String parent) {
        try {
            String id = StringArgumentType.getString(ctx, "id");
            long seed = LongArgumentType.getLong(ctx, "seed");
            String typeStr = StringArgumentType.getString(ctx, "type");
            String dimStr = StringArgumentType.getString(ctx, "dimension");
            CommandSourceStack src = ctx.getSource();
            ServerPlayer player = src.getPlayerOrException();
            // Unlike creation, the permission test is written inline against the edit and admin
            // nodes.
            if (!PermissionUtil.has(player, "braretor.world.edit") && !PermissionUtil.has(player, "braretor.admin")) {
                src.sendFailure(Component.literal("§cPas de perm: braretor.world.edit"));
                return 0;
            }
            // The lookup uses the id as typed, while settings.id below is lowercased.
            WorldConfig existing = WorldConfigManager.get(id);
            if (existing == null) {
                src.sendFailure(Component.literal("§cMonde introuvable: " + id));
                return 0;
            }
            WorldCreationSettings settings = new WorldCreationSettings();
            settings.id = id.toLowerCase();
            settings.displayName = existing.displayName;
            // No random-seed flag is set here, so 0 is passed on as a literal seed.
            settings.seed = seed;
            settings.worldType = WorldCreationSettings.WorldType.valueOf(typeStr.toUpperCase());
            settings.dimension = WorldCreationSettings.DimensionType.valueOf(dimStr.toUpperCase());
            // An omitted parent keeps the stored one; no argument form of edit clears it.
            if (parent != null) settings.parentId = parent.toLowerCase();
            else settings.parentId = existing.parentId;
            // preserve other settings
            settings.generateStructures = existing.settings.generateStructures;
            // Only these four generator fields are copied from the stored settings; every other
            // field keeps its value from the fresh WorldCreationSettings instance.
            settings.generateVillages = existing.settings.generateVillages;
            settings.flatPreset = existing.settings.flatPreset;
            settings.singleBiome = existing.settings.singleBiome;
            // The raw id, not the lowercased one, is passed to updateWorld; a false result leads
            // to a generic failure message.
            boolean ok = DynamicWorldManager.get().updateWorld(src.getServer(), id, settings);
            if (ok) src.sendSuccess(() -> Component.literal("§aMonde '" + id + "' modifié ! §7(restart recommandé si seed/type changé)"), true);
            else src.sendFailure(Component.literal("§cÉchec modification"));
            return ok ? 1 : 0;
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("§cErreur: " + e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Plain chat output with no state. The lines describe the wand, selection and create steps in
     * the order the portal commands above expect them.
     */
    private static void showPortalHelp(ServerPlayer p) {
        p.sendSystemMessage(Component.literal("§6=== Portail 1-CLIC (auto violet visible) ==="));
        p.sendSystemMessage(Component.literal("§a1. §f/cw portal wand §7→ baguette"));
        p.sendSystemMessage(Component.literal("§a2. Clic GAUCHE = pos1, DROIT = pos2 §7(ou /cw portal pos1/pos2)"));
        p.sendSystemMessage(Component.literal("§a3. §f/cw portal create minecraft:stone_bricks <warp> §7→ §dCONSTRUIT AUTO §7cadre + portail VIOLET (texture vanilla)"));
        p.sendSystemMessage(Component.literal("§7   Plus besoin de poser les blocs à la main ! Taille min 1x3, max 32x32"));
        p.sendSystemMessage(Component.literal("§a4. Marche DANS le violet pour te TP §7(au warp lié, inter-dimension OK)"));
        p.sendSystemMessage(Component.literal("§7   Vois / modifie dans §f/cw portal show §7et §f/warp list"));
        p.sendSystemMessage(Component.literal("§8Cadre en planches ou pierre, intérieur toujours violet swirling"));
    }
}
