/*
 * Collects installed third-party mods into display entries. It first reads the loader's mod list,
 * then adds any further block or entity registry namespace as a mod with unknown version. Results
 * are keyed by lowercase id so each mod appears once, ids in SYSTEM_MODS are skipped in both
 * passes, and the final list is sorted by display name.
 */
package com.braretor.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Scanneur automatique des mods installés via le registre NeoForge (ModList).
 * Fournit le nom d'affichage, l'identifiant, la version et la description de chaque mod.
 */
public class ModDiscovery {

    public static class ModInfoEntry {
        public final String modId;
        public final String displayName;
        public final String version;
        public final String description;

        public ModInfoEntry(String modId, String displayName, String version, String description) {
            this.modId = modId;
            this.displayName = displayName;
            this.version = version;
            // A null description becomes "", so callers can render it without a null check.
            this.description = description != null ? description : "";
        }
    }

    /**
     * Entries are lowercase because both passes compare lowercased ids against this set.
     */
    private static final Set<String> SYSTEM_MODS = Set.of(
            "minecraft", "neoforge", "braretor", "customui"
    );

    /**
     * Découvre tous les mods tiers installés.
     * Utilise ModList.get() si disponible, puis complète via les registres.
     */
    public static List<ModInfoEntry> discoverAllMods() {
        // Keyed by lowercase id, while the entry keeps the mod's own id as given. A namespace
        // found later in the registries is skipped when its lowercase form is already a key.
        Map<String, ModInfoEntry> found = new LinkedHashMap<>();

        // 1. Essai via ModList
        try {
            if (ModList.get() != null) {
                for (IModInfo info : ModList.get().getMods()) {
                    String id = info.getModId();
                    if (id == null || SYSTEM_MODS.contains(id.toLowerCase())) continue;
                    String displayName = info.getDisplayName();
                    if (displayName == null || displayName.isBlank()) displayName = id;
                    // A missing version becomes "1.0.0" here, whereas registry-only mods get
                    // "Inconnu".
                    String version = info.getVersion() != null ? info.getVersion().toString() : "1.0.0";
                    String description = info.getDescription();
                    found.put(id.toLowerCase(), new ModInfoEntry(id, displayName, version, description));
                }
            }
        } catch (Throwable ignored) {}

        // 2. Complément : scan des registres
        try {
            for (ResourceLocation blockId : BuiltInRegistries.BLOCK.keySet()) {
                String ns = blockId.getNamespace().toLowerCase();
                if (!SYSTEM_MODS.contains(ns) && !found.containsKey(ns)) {
                    found.put(ns, new ModInfoEntry(ns, formatNamespace(ns), "Inconnu", "Mod de blocs détecté"));
                }
            }
            // Runs after the block scan, so a namespace with both blocks and entities is labelled
            // as a block mod.
            for (ResourceLocation entityId : BuiltInRegistries.ENTITY_TYPE.keySet()) {
                String ns = entityId.getNamespace().toLowerCase();
                if (!SYSTEM_MODS.contains(ns) && !found.containsKey(ns)) {
                    found.put(ns, new ModInfoEntry(ns, formatNamespace(ns), "Inconnu", "Mod d'entités détecté"));
                }
            }
        } catch (Throwable ignored) {}

        List<ModInfoEntry> result = new ArrayList<>(found.values());
        // List.sort is stable, so mods with equal lowercase names keep their insertion order.
        result.sort(Comparator.comparing(m -> m.displayName.toLowerCase()));
        return result;
    }

    /**
     * Underscores and hyphens become word breaks and each word gets a capital: "my_cool-mod"
     * becomes "My Cool Mod".
     */
    private static String formatNamespace(String ns) {
        if (ns == null || ns.isEmpty()) return "Mod";
        String[] parts = ns.replace('_', ' ').replace('-', ' ').split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty()) sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append(" ");
        }
        return sb.toString().trim();
    }
}
