// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: keys of vanilla biomes.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Keys are declared for only four biomes, where Minecraft's Biomes declares one per vanilla biome.
 */
public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> THE_VOID = key("the_void");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    /** The vanilla biomes the server registers. */
    public static final List<String> VANILLA = List.of("plains", "the_void", "desert", "forest", "taiga",
            "savanna", "jungle", "badlands", "snowy_plains", "mushroom_fields", "ocean", "nether_wastes",
            "crimson_forest", "warped_forest", "the_end");

    private static ResourceKey<Biome> key(String path) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(path));
    }

    private Biomes() {}
}
