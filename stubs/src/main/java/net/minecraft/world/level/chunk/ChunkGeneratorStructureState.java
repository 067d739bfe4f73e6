// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the structure sets a level's generator may place,
// with their placements and the stronghold ring positions.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ChunkGeneratorStructureState {
    private final long seed;
    private List<Holder<StructureSet>> possibleStructureSets;
    /** Structure id → the sets that place it. */
    private final Map<ResourceLocation, List<Holder<StructureSet>>> placementsForStructure = new HashMap<>();
    /** Stronghold ring positions per set, filled as they are computed. */
    private final Map<ResourceLocation, List<Long>> ringPositions = new HashMap<>();

    public ChunkGeneratorStructureState(List<Holder<StructureSet>> possibleStructureSets, long seed) {
        this.possibleStructureSets = possibleStructureSets;
        this.seed = seed;
        for (Holder<StructureSet> set : possibleStructureSets) {
            for (ResourceLocation structure : set.value().structures()) {
                placementsForStructure.computeIfAbsent(structure, k -> new ArrayList<>()).add(set);
            }
            set.unwrapKey().filter(k -> k.location().getPath().contains("stronghold"))
                    .ifPresent(k -> ringPositions.put(k.location(), new ArrayList<>()));
        }
    }

    public List<Holder<StructureSet>> possibleStructureSets() { return possibleStructureSets; }

    public long getLevelSeed() { return seed; }
}
