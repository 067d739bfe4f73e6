/*
 * Describes which ores a world generates: a useDefault flag and a list of entries with block ids,
 * height bounds, chance and vein size. createDefault() supplies eleven vanilla entries, which
 * OreDiscovery also uses as the base list and skip set for its registry scan. Both classes provide
 * a deep copy() and value equality for comparing edited configs with originals.
 */
package com.braretor.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OreGenerationConfig {
    public boolean useDefault = true;
    public List<OreEntry> ores = new ArrayList<>();

    public static class OreEntry {
        public String blockId;
        /**
         * Null for ores with no deepslate counterpart, as with the three Nether entries in
         * createDefault().
         */
        public String deepslateBlockId;
        public String displayName;
        public boolean enabled = true;
        /**
         * These defaults equal the iron entry in createDefault: -64 to 72, 100 percent, vein size
         * 9.
         */
        public int fromY = -64;
        public int toY = 72;
        public int spawnChancePercent = 100;
        public int veinSize = 9;

        public OreEntry() {}

        public OreEntry(String blockId, String deepslateBlockId, String displayName, int fromY, int toY, int spawnChancePercent, int veinSize) {
            this.blockId = blockId;
            this.deepslateBlockId = deepslateBlockId;
            this.displayName = displayName;
            this.fromY = fromY;
            this.toY = toY;
            this.spawnChancePercent = spawnChancePercent;
            this.veinSize = veinSize;
            // The constructor always enables the entry, so copy() has to restore the flag
            // afterwards.
            this.enabled = true;
        }

        public OreEntry copy() {
            OreEntry c = new OreEntry(blockId, deepslateBlockId, displayName, fromY, toY, spawnChancePercent, veinSize);
            // Without this line, a disabled entry would come back enabled from copy().
            c.enabled = this.enabled;
            return c;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            OreEntry oreEntry = (OreEntry) o;
            // Equality ignores displayName, so renaming an entry does not make two configs differ.
            return enabled == oreEntry.enabled &&
                   fromY == oreEntry.fromY &&
                   toY == oreEntry.toY &&
                   spawnChancePercent == oreEntry.spawnChancePercent &&
                   veinSize == oreEntry.veinSize &&
                   Objects.equals(blockId, oreEntry.blockId) &&
                   Objects.equals(deepslateBlockId, oreEntry.deepslateBlockId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(blockId, deepslateBlockId, enabled, fromY, toY, spawnChancePercent, veinSize);
        }
    }

    public static OreGenerationConfig createDefault() {
        OreGenerationConfig cfg = new OreGenerationConfig();
        cfg.useDefault = true;
        
        // Standard Minecraft vanilla ores
        cfg.ores.add(new OreEntry("minecraft:coal_ore", "minecraft:deepslate_coal_ore", "Charbon", 0, 256, 100, 17));
        // Eight overworld ores carry deepslate variants, followed by two Nether ores and ancient
        // debris, eleven entries in all.
        cfg.ores.add(new OreEntry("minecraft:iron_ore", "minecraft:deepslate_iron_ore", "Fer", -64, 72, 100, 9));
        cfg.ores.add(new OreEntry("minecraft:copper_ore", "minecraft:deepslate_copper_ore", "Cuivre", -16, 112, 100, 10));
        cfg.ores.add(new OreEntry("minecraft:gold_ore", "minecraft:deepslate_gold_ore", "Or", -64, 32, 100, 9));
        cfg.ores.add(new OreEntry("minecraft:redstone_ore", "minecraft:deepslate_redstone_ore", "Redstone", -64, 15, 100, 8));
        cfg.ores.add(new OreEntry("minecraft:lapis_ore", "minecraft:deepslate_lapis_ore", "Lapis-Lazuli", -64, 64, 100, 7));
        cfg.ores.add(new OreEntry("minecraft:diamond_ore", "minecraft:deepslate_diamond_ore", "Diamant", -64, 16, 100, 8));
        cfg.ores.add(new OreEntry("minecraft:emerald_ore", "minecraft:deepslate_emerald_ore", "Émeraude", -16, 320, 100, 3));
        
        // Nether vanilla ores
        cfg.ores.add(new OreEntry("minecraft:nether_quartz_ore", null, "Quartz du Nether", 10, 117, 100, 14));
        cfg.ores.add(new OreEntry("minecraft:nether_gold_ore", null, "Or du Nether", 10, 117, 100, 10));

        // Ancient Debris (Nether)
        cfg.ores.add(new OreEntry("minecraft:ancient_debris", null, "Débris Antiques", 8, 22, 100, 3));
        return cfg;
    }

    /**
     * Each entry is copied, so editing the copy leaves this config's entries untouched.
     */
    public OreGenerationConfig copy() {
        OreGenerationConfig c = new OreGenerationConfig();
        c.useDefault = this.useDefault;
        for (OreEntry o : this.ores) {
            c.ores.add(o.copy());
        }
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OreGenerationConfig that = (OreGenerationConfig) o;
        // List equality depends on order, so the same entries in a different order count as a
        // different config.
        return useDefault == that.useDefault && Objects.equals(ores, that.ores);
    }

    @Override
    public int hashCode() {
        return Objects.hash(useDefault, ores);
    }
}
