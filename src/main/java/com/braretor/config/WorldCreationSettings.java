package com.braretor.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Paramètres complets de création d'un monde.
 * Tout ce qu'un joueur peut configurer avant de créer sa dimension.
 */
public class WorldCreationSettings {

    // ── Identité ──────────────────────────────────────────────────
    public String  id;
    public String  displayName;
    
    // ── Seed ──
    public long seed;
    /** Si true, le joueur n'a pas spécifié de seed (seed aléatoire choisie) */
    public boolean randomSeed = false;
    public String  parentId = null;

    // ── Type de monde ─────────────────────────────────────────────
    public enum WorldType {
        DEFAULT,        // terrain normal Minecraft
        FLAT,           // terrain plat configurable
        LARGE_BIOMES,   // biomes plus grands
        AMPLIFIED,      // montagnes très hautes
        SINGLE_BIOME,   // 1 seul biome partout
        VOID,           // monde vide
        CUSTOM
    }
    /**
     * Fields keep these defaults when created through the empty constructor, including by Gson.
     */
    public WorldType worldType = WorldType.DEFAULT;

    // ── Dimension de base (pour le squelette) ─────────────────────
    public enum DimensionType { OVERWORLD, NETHER, END, CUSTOM }
    public DimensionType dimension = DimensionType.OVERWORLD;

    // ── Configuration terrain ─────────────────────────────────────

    /** Biome unique si WorldType = SINGLE_BIOME. Ex: "minecraft:plains" */
    public String singleBiome = "minecraft:plains";

    /**
     * Profil de terrain Flat.
     */
    public String flatPreset = "minecraft:classic_flat";

    /**
     * Couches custom du terrain Flat.
     * Format : liste de {block, height} de bas en haut.
     */
    public FlatLayersConfig flatLayers;

    // ── Configuration ressources / minerais ───────────────────────
    public OreGenerationConfig oreConfig = OreGenerationConfig.createDefault();

    // ── Mods actifs ───────────────────────────────────────────────
    /**
     * Namespaces des mods autorisés dans ce monde.
     * Ex: ["create", "mekanism"]. "minecraft" est toujours actif.
     */
    public Set<String> enabledMods = new HashSet<>();

    public boolean isModActive(String modId) {
        // Null and "minecraft", in any case, always count as active.
        if (modId == null || modId.equalsIgnoreCase("minecraft")) return true;
        // modId is lower-cased before lookup, so entries in enabledMods must be stored lower-case
        // to match. A null set leaves only minecraft active.
        return enabledMods != null && enabledMods.contains(modId.toLowerCase());
    }

    // ── Configuration Entités & Spawn ──
    public EntityConfig entityConfig = EntityConfig.createDefault();

    // ── Structures ────────────────────────────────────────────────
    public boolean generateStructures    = true;
    public boolean generateVillages      = true;
    public boolean generateAncientCities = true;
    public boolean generateMineshafts    = true;
    public boolean generateDungeons      = true;
    public boolean generateStrongholds   = true;
    public boolean generateOceanMonuments= true;
    public boolean generateWoodlandMansions = true;
    // ── Structures Nether/End ──
    public boolean generateNetherFortresses  = true;
    public boolean generateEndCities         = true;
    public boolean generateWarden            = true;

    // ── Spawn de mobs ──
    public boolean spawnAnimals    = true; // Boeufs, moutons, etc.
    public boolean spawnMonsters   = true; // Squelettes, zombies, etc.
    public boolean spawnNpcs       = true; // Villageois, marchands, etc.

    // ── Gameplay ──────────────────────────────────────────────────
    public String  difficulty  = "normal"; // peaceful/easy/normal/hard
    public String  gamemode    = "survival"; // survival/creative/adventure
    public boolean pvp         = true;
    public boolean keepSpawnLoaded = true;
    public int     borderSize  = 29_999_984; // taille de la bordure du monde

    // ── Règles Minecraft ──────────────────────────────────────────
    public boolean doDaylightCycle  = true;
    public boolean doWeatherCycle   = true;
    public boolean keepInventory    = false;
    public boolean doMobSpawning    = true;
    public boolean doFireTick       = true;

    // ── Constructeurs ─────────────────────────────────────────────
    public WorldCreationSettings() {}

    public WorldCreationSettings(String id, String displayName, long seed) {
        this.id          = id;
        this.displayName = displayName;
        this.seed        = seed;
    }

    /**
     * Builds "braretor:<id>", the same id as WorldConfig.getDimensionId. Every id that passes
     * WorldConfigManager.isValidId is a legal ResourceLocation path.
     */
    public ResourceKey<Level> getLevelKey() {
        return ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("braretor", id)
        );
    }

    // ── FlatLayersConfig ──────────────────────────────────────────

    public static class FlatLayersConfig {
        /**
         * Kept in order from the bottom layer to the top.
         */
        public List<FlatLayer> layers = new ArrayList<>();
        public String biome = "minecraft:plains";

        public static class FlatLayer {
            public String block;
            public int    height = 1;
            // Plage verticale de la couche
            public int    fromY = -64;
            public int    toY = -64;

            public FlatLayer() {}
            public FlatLayer(String block, int height) {
                this.block  = block;
                // A height of 0 or less becomes 1.
                this.height = Math.max(1, height);
                this.fromY  = -64; // valeur par défaut
                // fromY is always -64 here, whatever the layer's place in the list. E.g. height 2
                // gives fromY -64 and toY -63.
                this.toY    = fromY + this.height - 1;
            }
            public FlatLayer(String block, int height, int fromY, int toY) {
                this.block  = block;
                // Only height is clamped. fromY and toY are taken as given, and nothing checks
                // that they agree with height.
                this.height = Math.max(1, height);
                this.fromY  = fromY;
                this.toY    = toY;
            }
        }

        /** Monde plat classique : bedrock, 2 terre, 1 herbe */
        public static FlatLayersConfig classicFlat() {
            FlatLayersConfig cfg = new FlatLayersConfig();
            // From the bottom: 1 bedrock, 2 dirt, 1 grass block.
            cfg.layers.add(new FlatLayer("minecraft:bedrock", 1));
            cfg.layers.add(new FlatLayer("minecraft:dirt", 2));
            cfg.layers.add(new FlatLayer("minecraft:grass_block", 1));
            return cfg;
        }

        /** Monde vide */
        public static FlatLayersConfig voidPreset() {
            FlatLayersConfig cfg = new FlatLayersConfig();
            // A single air layer with the the_void biome.
            cfg.layers.add(new FlatLayer("minecraft:air", 1));
            cfg.biome = "minecraft:the_void";
            return cfg;
        }
    }
}
