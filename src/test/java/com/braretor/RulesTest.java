/*
 * These unit tests call the rule helpers directly, without starting a game. They cover slugs and
 * world ids, frame blocks, mod and entity rules, permission fallbacks and the portal box, ore
 * population on a hand-built chunk, and ore discovery. Two blocks are registered statically under
 * othermod so that both the populator and discovery meet a foreign mod's ore and its deepslate
 * pair.
 */
package com.braretor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braretor.config.EntityConfig;
import com.braretor.config.OreDiscovery;
import com.braretor.config.OreGenerationConfig;
import com.braretor.config.WorldConfigManager;
import com.braretor.config.WorldCreationSettings;
import com.braretor.permission.PermissionUtil;
import com.braretor.portal.PortalManager;
import com.braretor.warp.Warp;
import com.braretor.warp.WarpManager;
import com.braretor.world.OrePopulator;

import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on, called directly. */
class RulesTest {
    /**
     * Registered when the class loads, before any test runs, so the registry already holds both
     * blocks when discovery scans it.
     */
    private static final Block TIN = BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("othermod", "tin_ore"), new Block(BlockBehaviour.Properties.of()));
    private static final Block DEEPSLATE_TIN = BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("othermod", "deepslate_tin_ore"), new Block(BlockBehaviour.Properties.of()));

    @Test
    void idsAndSlugs() {
        // Each character outside a-z and 0-9 becomes one underscore after lower-casing: "Spawn
        // Principal!" gives spawn_principal_, and the â in "Château" gives ch_teau.
        assertEquals("spawn_principal_", WarpManager.slugify("Spawn Principal!"));
        assertEquals("ch_teau", WarpManager.slugify("Château"));
        assertTrue(WorldConfigManager.isValidId("my_world-2"));
        // Ids are 3 to 32 characters of lower-case letters, digits, _ and -. "ab" is too short,
        // the space and capitals fail, and 33 a's is one too many.
        assertFalse(WorldConfigManager.isValidId("ab"));
        assertFalse(WorldConfigManager.isValidId("My World"));
        assertFalse(WorldConfigManager.isValidId("a".repeat(33)));
    }

    @Test
    void frameBlocksArePlanksOrStoneButNeverSandOrGravel() {
        assertTrue(PortalManager.isAllowedFrameBlock("minecraft:spruce_planks"));
        // Matching ignores case, as Minecraft:Stone shows.
        assertTrue(PortalManager.isAllowedFrameBlock("Minecraft:Stone"));
        assertTrue(PortalManager.isAllowedFrameBlock("minecraft:bamboo_mosaic"));
        assertFalse(PortalManager.isAllowedFrameBlock("minecraft:sandstone"));
        assertFalse(PortalManager.isAllowedFrameBlock("minecraft:obsidian"));
        assertFalse(PortalManager.isAllowedFrameBlock(null));
        // A refused id falls back to oak planks rather than null.
        assertEquals(Blocks.OAK_PLANKS, PortalManager.getFrameBlock("minecraft:gravel"));
    }

    @Test
    void modsAndEntityRules() {
        WorldCreationSettings settings = new WorldCreationSettings();
        settings.enabledMods = Set.of("create");
        // minecraft and a null mod count as active, and mod ids compare regardless of case (Create
        // against create).
        assertTrue(settings.isModActive("minecraft") && settings.isModActive("Create") && settings.isModActive(null));
        assertFalse(settings.isModActive("mekanism"));
        EntityConfig config = new EntityConfig();
        config.rules.add(new EntityConfig.EntityRule("minecraft:pig", "minecraft", "Pig", "Animal", false));
        assertTrue(config.isEntityAllowed("minecraft:pig", Set.of()), "useDefault ignores the rules");
        config.useDefault = false;
        // Rules match entity ids regardless of case.
        assertFalse(config.isEntityAllowed("MINECRAFT:PIG", Set.of()));
        // An entity without a rule is allowed.
        assertTrue(config.isEntityAllowed("minecraft:cow", Set.of()));
        assertFalse(config.isEntityAllowed("create:train", null), "an absent mod is refused before the rules");
        // The same entity passes once its mod is in the enabled set.
        assertTrue(config.isEntityAllowed("create:train", Set.of("create")));
    }

    @Test
    void permissionsFallBackFromOpLevelToNodeAdminAliasAndWildcardTags(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        ServerPlayer op = new ServerPlayer(server, server.overworld(), "Op", 2);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "P", 0);
        // Op level 2 grants the node without any tag; level 0 does not.
        assertTrue(PermissionUtil.has(op, "braretor.world.delete"));
        assertFalse(PermissionUtil.has(player, "braretor.world.delete"));
        assertFalse(PermissionUtil.has((ServerPlayer) null, "braretor.admin"));
        // Each of these tags alone grants delete: the node written with underscores, the admin tag
        // and its reversed form, the mod wildcard and the global wildcard.
        for (String tag : List.of("braretor_world_delete", "braretor_admin", "admin_braretor", "braretor_*", "*")) {
            ServerPlayer p = new ServerPlayer(server, server.overworld(), tag, 0);
            p.addTag(tag);
            assertTrue(PermissionUtil.canDeleteWorld(p), tag);
        }
        // A per-warp tag grants only that warp.
        player.addTag("braretor_warp_use_spawn");
        assertTrue(PermissionUtil.canUseWarp(player, "spawn"));
        assertFalse(PermissionUtil.canUseWarp(player, "other"));

        Warp warp = new Warp("p", "P", "minecraft:overworld", 0, 0, 0, 0, 0);
        warp.portal = new Warp.PortalInfo();
        // The corners may come in any order: (3,70,0) and (0,74,0) span x 0..3, y 70..74 and z 0.
        warp.portal.pos1 = new BlockPos(3, 70, 0);
        warp.portal.pos2 = new BlockPos(0, 74, 0);
        // An inclusive corner covers its whole block: x 3.9 lies in block 3, while 4.0 falls in
        // block 4, outside the box.
        player.moveTo(3.9, 74.5, 0.2);
        assertTrue(PortalManager.isPlayerInsidePortal(player, warp), "corners are inclusive");
        player.moveTo(4.0, 74.5, 0.2);
        assertFalse(PortalManager.isPlayerInsidePortal(player, warp));
        // The dimension is checked too: 1 71 0 is inside the box, but the warp now lies in the
        // nether.
        warp.dimension = "minecraft:the_nether";
        player.moveTo(1, 71, 0);
        assertFalse(PortalManager.isPlayerInsidePortal(player, warp), "another dimension");
    }

    private static ChunkAccess stoneChunk() {
        ChunkAccess chunk = new ChunkAccess(new ChunkPos(0, 0), new LevelHeightAccessor() {}, new CompoundTag());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The chunk is filled with stone from y -64 to 63, giving the populator blocks to replace.
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = -64; y < 64; y++) chunk.setBlockState(pos.set(x, y, z), Blocks.STONE.defaultBlockState(), false);
        return chunk;
    }

    @Test
    void orePopulationKeepsToItsRangeAndSuppressesDisabledAndForeignOres() {
        OreGenerationConfig config = OreGenerationConfig.createDefault();
        config.useDefault = false;
        // Gold spans 30..40 and has a deepslate pair. Coal spans -20..20 with no deepslate id and
        // is disabled next. Tin belongs to othermod, which the empty mod set passed below leaves
        // disabled.
        config.ores = new java.util.ArrayList<>(List.of(
                new OreGenerationConfig.OreEntry("minecraft:gold_ore", "minecraft:deepslate_gold_ore", "Gold", 30, 40, 100, 8),
                new OreGenerationConfig.OreEntry("minecraft:coal_ore", null, "Coal", -20, 20, 100, 8),
                new OreGenerationConfig.OreEntry("othermod:tin_ore", null, "Tin", -20, 20, 100, 8)));
        config.ores.get(1).enabled = false;
        ChunkAccess chunk = stoneChunk();
        chunk.setBlockState(new BlockPos(1, 10, 1), Blocks.STONE.defaultBlockState(), false);
        // These ores are placed beforehand to see what population does to ore already in the
        // chunk.
        BlockPos coalHigh = new BlockPos(2, 10, 2), coalLow = new BlockPos(2, -10, 2), tin = new BlockPos(3, 5, 3);
        Block coal = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("minecraft:coal_ore"));
        chunk.setBlockState(coalHigh, coal.defaultBlockState(), false);
        chunk.setBlockState(coalLow, coal.defaultBlockState(), false);
        chunk.setBlockState(tin, TIN.defaultBlockState(), false);

        // The fixed seed 7 makes the veins repeatable.
        OrePopulator.populateOresInChunk(chunk, chunk.getPos(), config, Set.of(), new Random(7));

        Block gold = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("minecraft:gold_ore"));
        int golds = 0;
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = -64; y < 64; y++) {
            if (chunk.getBlockState(x, y, z).is(gold)) {
                golds++;
                // A vein starting within 30..40 may walk up to veinSize - 1 = 7 blocks, so gold
                // must lie within 23..47.
                assertTrue(y >= 30 - 7 && y <= 40 + 7, "gold at " + y);
            }
        }
        assertTrue(golds > 0);
        assertEquals(Blocks.STONE, chunk.getBlockState(coalHigh).getBlock(), "disabled ore above 0 becomes stone");
        assertEquals(Blocks.DEEPSLATE, chunk.getBlockState(coalLow).getBlock(), "disabled ore below 0 becomes deepslate");
        assertEquals(Blocks.STONE, chunk.getBlockState(tin).getBlock(), "an ore of a mod not enabled is removed");
    }

    @Test
    void oreDiscoveryAddsModOresToTheVanillaOnes() {
        // The list combines vanilla ores with those found in the registry, including the two
        // othermod blocks registered above.
        List<OreGenerationConfig.OreEntry> ores = OreDiscovery.getAvailableServerOres();
        assertTrue(ores.stream().anyMatch(o -> o.blockId.equals("minecraft:diamond_ore") && "minecraft:deepslate_diamond_ore".equals(o.deepslateBlockId)));
        OreGenerationConfig.OreEntry tin = ores.stream().filter(o -> o.blockId.equals("othermod:tin_ore")).findFirst().orElseThrow();
        assertEquals("othermod:deepslate_tin_ore", tin.deepslateBlockId);  // paired in the ore's own namespace
        // A discovered mod ore starts at y -64.
        assertEquals(-64, tin.fromY);
        // Coal appears exactly once in the combined list.
        assertEquals(1, ores.stream().filter(o -> o.blockId.equals("minecraft:coal_ore")).count());
    }
}
