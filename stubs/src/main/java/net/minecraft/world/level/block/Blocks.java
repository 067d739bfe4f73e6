// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the vanilla blocks the mod names (as constants or
// as "minecraft:..." ids), each with its block item.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    /**
     * Apart from air, bedrock and the portal blocks, every block here keeps the default hardness
     * 1.5 and resistance 6.0, so dirt, deepslate, sand, glass and obsidian break unlike
     * Minecraft's, and water has collision and is not air.
     */
    public static final Block AIR = register("air", Properties.of().air().noCollission());
    public static final Block STONE = register("stone", Properties.of());
    public static final Block GRANITE = register("granite", Properties.of());
    public static final Block DIORITE = register("diorite", Properties.of());
    public static final Block ANDESITE = register("andesite", Properties.of());
    public static final Block DEEPSLATE = register("deepslate", Properties.of());
    public static final Block TUFF = register("tuff", Properties.of());
    public static final Block GRASS_BLOCK = register("grass_block", Properties.of());
    public static final Block DIRT = register("dirt", Properties.of());
    public static final Block BEDROCK = register("bedrock", Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block SANDSTONE = register("sandstone", Properties.of());
    public static final Block NETHERRACK = register("netherrack", Properties.of());
    public static final Block BASALT = register("basalt", Properties.of());
    public static final Block BLACKSTONE = register("blackstone", Properties.of());
    public static final Block END_STONE = register("end_stone", Properties.of());
    public static final Block OAK_PLANKS = register("oak_planks", Properties.of());
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Properties.of());
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", Properties.of());
    public static final Block NETHER_PORTAL = register("nether_portal", Properties.of().noCollission().strength(-1.0F, 0.0F));
    public static final Block END_PORTAL = register("end_portal", Properties.of().noCollission().strength(-1.0F, 3600000.0F));
    public static final Block END_GATEWAY = register("end_gateway", Properties.of().noCollission().strength(-1.0F, 3600000.0F));

    /** Further vanilla blocks named by id in the mod's code: frames, ores, flat layers, tests. */
    private static final String[] OTHERS = {
        "cobblestone", "mossy_cobblestone", "smooth_stone", "stone_bricks", "mossy_stone_bricks",
        "cracked_stone_bricks", "chiseled_stone_bricks", "polished_granite", "polished_diorite",
        "polished_andesite", "cobbled_deepslate", "polished_deepslate", "deepslate_bricks",
        "cracked_deepslate_bricks", "deepslate_tiles", "cracked_deepslate_tiles", "chiseled_deepslate",
        "bricks", "mud_bricks", "obsidian", "crying_obsidian", "quartz_block", "bamboo_mosaic",
        "spruce_planks", "birch_planks", "sand", "red_sand", "gravel", "glass", "gold_block", "water",
        "coal_ore", "deepslate_coal_ore", "iron_ore", "deepslate_iron_ore", "copper_ore",
        "deepslate_copper_ore", "gold_ore", "deepslate_gold_ore", "redstone_ore", "deepslate_redstone_ore",
        "lapis_ore", "deepslate_lapis_ore", "diamond_ore", "deepslate_diamond_ore", "emerald_ore",
        "deepslate_emerald_ore", "nether_quartz_ore", "nether_gold_ore", "ancient_debris"
    };

    static {
        for (String id : OTHERS) register(id, Properties.of());
    }

    private static Block register(String id, Properties properties) {
        Block block = BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), new Block(properties));
        // Every block gets a block item, so water and the portal and gateway blocks have one,
        // whereas in Minecraft they have none and asItem gives air.
        block.item = BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new BlockItem(block));
        return block;
    }

    /** Registers the vanilla blocks (class initialisation does it). */
    public static void bootstrap() {}

    private Blocks() {}
}
