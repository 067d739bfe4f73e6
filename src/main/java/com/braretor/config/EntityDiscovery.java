/*
 * Builds one enabled EntityRule per registered entity type, skipping most MISC-category types.
 * Each rule gets its namespace as mod id, a French category label and a readable name from the id
 * path. The list is sorted with vanilla first, then by mod, category label and name.
 */
package com.braretor.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class EntityDiscovery {

    public static List<EntityConfig.EntityRule> discoverAllEntities() {
        List<EntityConfig.EntityRule> discovered = new ArrayList<>();

        for (Map.Entry<ResourceKey<EntityType<?>>, EntityType<?>> entry : BuiltInRegistries.ENTITY_TYPE.entrySet()) {
            EntityType<?> type = entry.getValue();
            ResourceLocation id = entry.getKey().location();
            String entityId = id.toString();
            String modId = id.getNamespace().toLowerCase();

            // Filtrer la catégorie MISC sauf pour les entités qui sont vivantes/spawnables (Villageois, Golems, etc.)
            MobCategory cat = type.getCategory();
            // MISC types are kept only if their path contains one of the listed words. For
            // example, a MISC type with path "item_frame" matches none and is dropped.
            if (cat == MobCategory.MISC) {
                String path = id.getPath().toLowerCase();
                boolean isLiving = path.contains("villager") || path.contains("golem") || path.contains("trader") || path.contains("npc") || path.contains("boss") || path.contains("dragon");
                if (!isLiving) {
                    continue;
                }
            }

            String category;
            if (cat == MobCategory.MONSTER) {
                category = "Monstre";
            } else if (cat == MobCategory.CREATURE) {
                category = "Animal";
            } else if (cat == MobCategory.AMBIENT) {
                category = "Ambiant";
            } else if (cat == MobCategory.WATER_CREATURE ||
                       cat == MobCategory.WATER_AMBIENT ||
                       cat == MobCategory.UNDERGROUND_WATER_CREATURE ||
                       cat == MobCategory.AXOLOTLS) {
                category = "Aquatique";
            } else {
                // MISC types that passed the filter, and any other unlisted category, land here.
                category = "Autre / PNJ";
            }

            String displayName = getReadableName(id);

            discovered.add(new EntityConfig.EntityRule(
                    entityId,
                    modId,
                    displayName,
                    category,
                    true
            ));
        }

        // Category labels sort alphabetically ignoring case: Ambiant, Animal, Aquatique, Autre /
        // PNJ, Monstre. Within vanilla, entries therefore group in that order.
        discovered.sort((r1, r2) -> {
            boolean mc1 = "minecraft".equals(r1.modId);
            boolean mc2 = "minecraft".equals(r2.modId);
            if (mc1 && !mc2) return -1;
            if (!mc1 && mc2) return 1;
            int cmpMod = r1.modId.compareToIgnoreCase(r2.modId);
            if (cmpMod != 0) return cmpMod;
            int cmpCat = r1.category.compareToIgnoreCase(r2.category);
            if (cmpCat != 0) return cmpCat;
            return r1.displayName.compareToIgnoreCase(r2.displayName);
        });

        return discovered;
    }

    /**
     * Only the first letter is capitalised: "iron_golem" becomes "Iron golem". An empty path falls
     * back to the full id.
     */
    private static String getReadableName(ResourceLocation id) {
        String path = id.getPath();
        String name = path.replace('_', ' ');
        if (name.isEmpty()) return id.toString();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
