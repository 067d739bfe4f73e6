// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the layers, biome and structures of a flat world.
package net.minecraft.world.level.levelgen.flat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class FlatLevelGeneratorSettings {
    private final Optional<HolderSet<StructureSet>> structureOverrides;
    private final Holder<Biome> biome;
    private final List<Holder<PlacedFeature>> lakes;
    private final List<FlatLayerInfo> layersInfo = new ArrayList<>();
    /** One block state per height, from the bottom, rebuilt by updateLayers. */
    private final List<BlockState> layers = new ArrayList<>();

    public FlatLevelGeneratorSettings(Optional<HolderSet<StructureSet>> structureOverrides, Holder<Biome> biome,
                                      List<Holder<PlacedFeature>> lakes) {
        this.structureOverrides = structureOverrides;
        this.biome = biome;
        this.lakes = lakes;
    }

    public static List<Holder<PlacedFeature>> createLakesList(HolderGetter<PlacedFeature> features) {
        return List.of(features.getOrThrow(ResourceKey.create(Registries.PLACED_FEATURE, ResourceLocation.withDefaultNamespace("lake_lava_underground"))),
                features.getOrThrow(ResourceKey.create(Registries.PLACED_FEATURE, ResourceLocation.withDefaultNamespace("lake_lava_surface"))));
    }

    public List<FlatLayerInfo> getLayersInfo() { return layersInfo; }

    public void updateLayers() {
        layers.clear();
        for (FlatLayerInfo info : layersInfo) {
            for (int i = 0; i < info.getHeight(); i++) layers.add(info.getBlock().defaultBlockState());
        }
    }

    /** The block states by height; layers set without updateLayers are read as they are. */
    public List<BlockState> getLayers() {
        // Rebuilds on first read when only layersInfo is filled; the real getLayers returns the
        // list as it stands, so there updateLayers must follow any change to layersInfo.
        if (layers.isEmpty() && !layersInfo.isEmpty()) updateLayers();
        return layers;
    }

    public Holder<Biome> getBiome() { return biome; }

    public Optional<HolderSet<StructureSet>> structureOverrides() { return structureOverrides; }
}
