package com.braretor.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Scanneur automatique des minerais personnalisés installés sur le serveur/client.
 * Détecte les blocs dont le nom contient "_ore" ou "debris" ou se termine par "ore",
 * et qui ne font pas déjà partie de la configuration par défaut.
 */
public class OreDiscovery {

    /**
     * Scanne le registre des blocs pour trouver les minerais supplémentaires installés par d'autres mods.
     * Combine avec les minerais vanilla par défaut et remonte la liste complète à proposer à l'interface.
     * 
     * @return La liste complète des minerais disponibles sur le serveur courant.
     */
    public static List<OreGenerationConfig.OreEntry> getAvailableServerOres() {
        // On se base sur la configuration par défaut
        OreGenerationConfig baseConfig = OreGenerationConfig.createDefault();
        // Starts from the vanilla defaults so they are always part of the result.
        List<OreGenerationConfig.OreEntry> all = new ArrayList<>(baseConfig.ores);

        // IDs des blocs déjà gérés
        Set<String> existingBlocks = new HashSet<>();
        // Both surface and deepslate ids are recorded, so neither is offered again as a new ore.
        for (OreGenerationConfig.OreEntry entry : baseConfig.ores) {
            existingBlocks.add(entry.blockId);
            if (entry.deepslateBlockId != null) {
                existingBlocks.add(entry.deepslateBlockId);
            }
        }

        try {
            for (Block block : BuiltInRegistries.BLOCK) {
                ResourceLocation rl = BuiltInRegistries.BLOCK.getKey(block);
                if (rl == null) continue;
                
                // Detection is by name only: paths like "tin_ore", "ore" or anything containing
                // "debris" qualify. deepslate_ variants are skipped because they are paired with
                // their surface ore below.
                String path = rl.getPath();
                String id = rl.toString();
                
                // Détection par le nom du bloc
                if ((path.contains("_ore") || path.endsWith("ore") || path.contains("debris")) &&
                    !path.startsWith("deepslate_") &&
                    !existingBlocks.contains(id)) {
                    
                    String name = formatName(path);
                    // The deepslate counterpart is looked up in the ore's own namespace, so
                    // "mymod:tin_ore" checks "mymod:deepslate_tin_ore".
                    String deepslateId = rl.getNamespace() + ":deepslate_" + path;
                    boolean deepslateExists = BuiltInRegistries.BLOCK.containsKey(ResourceLocation.tryParse(deepslateId));
                    
                    // New ores get fixed defaults: Y -64 to 64, 100 % chance, vein size 8.
                    all.add(new OreGenerationConfig.OreEntry(
                        id,
                        deepslateExists ? deepslateId : null,
                        name,
                        -64,
                        64,
                        100,
                        8
                    ));
                    existingBlocks.add(id);
                }
            }
        } catch (Exception e) {
            // On error the stack trace is printed and the ores found so far are still returned.
            e.printStackTrace();
        }

        return all;
    }

    /**
     * Removes every "_ore" and "deepslate_" and turns underscores into spaces, so "nether_tin_ore"
     * becomes "Nether tin". Falls back to the raw path if nothing is left.
     */
    private static String formatName(String path) {
        String name = path.replace("_ore", "")
                        .replace("deepslate_", "")
                        .replace("_", " ");
        if (name.isEmpty()) return path;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
