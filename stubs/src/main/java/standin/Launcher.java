// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the start. It loads the mods, posts the mod-bus
// events, starts the integrated server in the game folder (run/ or the first argument), logs in the
// player Dev (op level 4, or --op N) and reads console verbs from standard input until "stop".
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.lwjgl.glfw.GLFW;

public final class Launcher {
    private static MinecraftServer server;
    private static ServerPlayer player;

    public static void main(String[] args) throws Exception {
        // Logs go to standard output at INFO, also under "mvn -q" (which lowers this JVM's default level).
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        Path folder = Path.of("run");
        int op = 4;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--op")) op = Integer.parseInt(args[++i]);
            else folder = Path.of(args[i]);
        }

        List<ModContainer> mods = ModList.load(Launcher.class.getClassLoader());
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.SOUND_EVENT)) {
            postToMods(mods, new RegisterEvent(registry));
        }
        postToMods(mods, new RegisterPayloadHandlersEvent());
        FMLCommonSetupEvent setup = postToMods(mods, new FMLCommonSetupEvent());
        setup.runEnqueuedWork();
        postToMods(mods, new RegisterKeyMappingsEvent());

        System.out.println("[server] Starting integrated server in " + folder.toAbsolutePath());
        server = new MinecraftServer(folder);
        server.start();
        System.out.println("[server] Done: seed " + server.getWorldData().worldGenOptions().seed() + ", levels " + server.levelKeys().stream().map(k -> k.location().toString()).toList());

        ServerLevel overworld = server.overworld();
        player = new ServerPlayer(server, overworld, "Dev", op);
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        overworld.getEntities().add(player);
        server.getPlayerList().addPlayer(player);
        Minecraft.getInstance().player = new LocalPlayer(player);
        Minecraft.getInstance().singleplayerServer = server;
        System.out.println("[server] Dev joined the game (op level " + op + ")");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            try {
                run(line.trim());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        System.out.println("[server] Stopping server");
        server.stopServer();
        System.out.println("[server] Stopped");
        System.exit(0);
    }

    private static <E extends Event> E postToMods(List<ModContainer> mods, E event) {
        for (ModContainer mod : mods) mod.getEventBus().post(event);
        return event;
    }

    private static void run(String line) throws InterruptedException {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), line);
            return;
        }
        String[] w = line.split(" ");
        ServerLevel level = player.serverLevel();
        switch (w[0]) {
            case "key" -> ClientVerbs.pressKey(key(w[1]));
            case "screen" -> System.out.println(ClientVerbs.describeScreen());
            case "click" -> System.out.println(ClientVerbs.click(Integer.parseInt(w[1])));
            case "type" -> {
                String[] parts = line.split(" ", 3);
                System.out.println(ClientVerbs.type(Integer.parseInt(w[1]), parts.length > 2 ? parts[2] : ""));
            }
            case "esc" -> System.out.println(ClientVerbs.esc());
            case "goto" -> player.teleportTo(level, num(w[1]), num(w[2]), num(w[3]), player.getYRot(), player.getXRot());
            case "tick" -> {
                // 20 ticks a second, as in the game, so the mod's time-based cooldowns behave as they would there.
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    long end = System.nanoTime() + 50_000_000L;
                    server.tickServer();
                    ClientVerbs.tick();
                    Thread.sleep(Math.max(0, (end - System.nanoTime()) / 1_000_000L));
                }
            }
            case "where" -> System.out.println("Dev is in " + player.level().dimension().location() + String.format(" at %.2f %.2f %.2f", player.getX(), player.getY(), player.getZ()));
            case "block" -> System.out.println(pos(w, 1).toShortString() + " = " + level.getBlockState(pos(w, 1)));
            case "hold" -> {
                player.getInventory().setItem(player.getInventory().selected, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[1]))));
                System.out.println("holding " + player.getMainHandItem());
            }
            case "left" -> {
                // The block breaks at once on this one click, in survival too. In the game only
                // creative breaks on the first click, and survival mining builds up progress tick
                // by tick from the BreakSpeed result.
                if (!cancelled(new PlayerInteractEvent.LeftClickBlock(player, pos(w, 1)))) breakBlock(level, pos(w, 1));
                else System.out.println("[left] cancelled");
            }
            // The block goes above the clicked position whatever face was hit, and the held stack
            // is not used up. The game places against the clicked face and, outside creative,
            // takes one item.
            case "right" -> {
                if (cancelled(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos(w, 1)))) System.out.println("[right] cancelled");
                else if (!player.getMainHandItem().isEmpty() && player.getMainHandItem().getItem() instanceof BlockItem item) placeBlock(level, pos(w, 1).above(1), item.getBlock().defaultBlockState());
                else System.out.println("[right] nothing to do");
            }
            case "break" -> breakBlock(level, pos(w, 1));
            case "place" -> placeBlock(level, pos(w, 1), BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w[4])).defaultBlockState());
            case "spawn" -> {
                Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(w[1])).create(level);
                entity.moveTo(player.getX() + 2, player.getY(), player.getZ());
                System.out.println("[spawn] " + entity + (level.addFreshEntity(entity) ? " added" : " refused"));
            }
            // The target is the nearest entity anywhere in the level, not what the crosshair
            // points at within reach as in the game. The hit takes a fixed 1 health straight off,
            // skipping armour, weapon damage and invulnerability time.
            case "attack" -> {
                Entity target = nearest(level);
                if (cancelled(new AttackEntityEvent(player, target))) System.out.println("[attack] cancelled");
                else if (target instanceof LivingEntity living && !cancelled(new LivingIncomingDamageEvent(living, new DamageSource(player, player), 1.0F))) {
                    living.setHealth(living.getHealth() - 1.0F);
                    System.out.println("[attack] " + target + " health " + living.getHealth());
                } else System.out.println("[attack] no damage to " + target);
            }
            case "interact" -> {
                Entity target = nearest(level);
                System.out.println("[interact] " + target + (cancelled(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target)) ? " cancelled" : " ok"));
            }
            // LivingEntityUseItemEvent.Start fires here for any held item; in the game it fires
            // only when an item starts being used over time, such as food or a bow.
            case "use" -> {
                boolean stopped = cancelled(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND))
                        || cancelled(new LivingEntityUseItemEvent.Start(player, player.getMainHandItem()));
                System.out.println("[use] " + player.getMainHandItem() + (stopped ? " cancelled" : " used"));
            }
            case "mode" -> System.out.println("[mode] " + (player.setGameMode(GameType.byName(w[1])) ? "now " : "already ") + player.gameMode.getGameModeForPlayer().getName());
            case "tag" -> System.out.println("[tag] " + w[1] + (player.addTag(w[1]) ? " added" : " already set"));
            default -> System.out.println("unknown verb: " + w[0]);
        }
    }

    /** Mining: BreakSpeed, then (if breakable) BreakEvent, then the block becomes air. */
    private static void breakBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        boolean creative = player.gameMode.isCreative();
        float hardness = state.getBlock().defaultDestroyTime();
        // The original speed is a fixed 1, or 0 for an unbreakable block, rather than the tool-
        // and effect-based dig speed the game passes to BreakSpeed.
        var speed = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(player, hardness < 0 ? 0.0F : 1.0F));
        System.out.println("[break] " + state + " speed " + speed.getNewSpeed());
        if (speed.isCanceled() || (hardness < 0 && !creative) || state.isAir()) {
            System.out.println("[break] " + state + " not broken");
        } else if (cancelled(new BlockEvent.BreakEvent(level, pos, state, player))) {
            System.out.println("[break] cancelled");
        } else {
            level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
            System.out.println("[break] " + state + " broken at " + pos.toShortString());
        }
    }

    private static void placeBlock(ServerLevel level, BlockPos pos, BlockState state) {
        if (cancelled(new BlockEvent.EntityPlaceEvent(level, pos, state, player))) {
            System.out.println("[place] " + state + " cancelled");
        } else {
            level.setBlock(pos, state, 3);
            System.out.println("[place] " + state + " at " + pos.toShortString());
        }
    }

    private static boolean cancelled(Event event) {
        return NeoForge.EVENT_BUS.post(event) instanceof ICancellableEvent c && c.isCanceled();
    }

    private static Entity nearest(ServerLevel level) {
        return level.getEntities().stream().filter(e -> e != player && !e.isRemoved())
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(player.getX(), player.getY(), player.getZ())))
                .orElseThrow(() -> new IllegalStateException("no entity here"));
    }

    private static int key(String name) {
        return switch (name.toLowerCase()) {
            case "esc", "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            default -> GLFW.GLFW_KEY_A + (Character.toLowerCase(name.charAt(0)) - 'a');
        };
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private Launcher() {}
}
