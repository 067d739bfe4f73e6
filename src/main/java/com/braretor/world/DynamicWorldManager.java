/*
 * Creates, loads, rebuilds, copies, deletes and teleports players into extra server levels, each
 * described by a WorldConfig held in WorldConfigManager. A new level is built by the path
 * createWorld, then ensureLevelExists, then tryCreateAndInjectLevel. That last step picks a
 * LevelStem builder from the world type, constructs the ServerLevel, and patches its chunk map's
 * RandomState and structure state so terrain and structures follow the world's own seed and
 * toggles. It then puts the level into the server's live level map, found by reflection. Two kinds
 * of state are shared: the singleton's borderListeners map, and the server's level map together
 * with its cached level array, which markWorldsDirty asks the server to rebuild after each map
 * change. Removal keeps a fixed order: move players out, save, close, detach the border listener,
 * unmap, and only then wipe the files.
 */
package com.braretor.world;

import com.braretor.BrareTorMod;
import com.braretor.config.WorldConfig;
import com.braretor.config.WorldConfigManager;
import com.braretor.config.WorldCreationSettings;
import com.braretor.warp.Warp;
import com.braretor.warp.WarpManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.server.level.progress.LoggerChunkProgressListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.BorderChangeListener;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.apache.commons.io.FileUtils;

/**
 * The only instance state is borderListeners; world configs and warps live in the static
 * WorldConfigManager and WarpManager, so every method reads and writes those shared stores
 * directly.
 */
public class DynamicWorldManager {
    /**
     * Built once when the class loads; get() hands back this same object on each call.
     */
    private static final DynamicWorldManager INSTANCE = new DynamicWorldManager();

    public static DynamicWorldManager get() {
        return INSTANCE;
    }

    /** The overworld border listener added for each injected level, removed when it is unloaded. */
    private final Map<ResourceKey<Level>, BorderChangeListener> borderListeners = new ConcurrentHashMap<>();

    /**
     * Loads every config whose loaded flag is set, through ensureLevelExists. An exception for one
     * world is logged and the loop moves on, so one broken config does not keep the remaining
     * worlds from loading.
     */
    public void loadAllBrareTor(MinecraftServer server) {
        for (WorldConfig config : WorldConfigManager.getAll()) {
            if (!config.loaded) continue;
            try {
                ensureLevelExists(server, config);
            } catch (Exception e) {
                BrareTorMod.LOGGER.error("[BrareTor] Echec chargement monde {}", config.id, e);
            }
        }
    }

    /**
     * The checks run in this order: duplicate id, id format, then parent existence. The config is
     * saved before the level is built. If injection fails, the saved config stays and the final
     * lookup returns null, and a later teleport can retry the creation.
     */
    public ServerLevel createWorld(MinecraftServer server, WorldCreationSettings settings) throws Exception {
        if (WorldConfigManager.exists(settings.id)) {
            throw new IllegalArgumentException("Un monde avec l'id '" + settings.id + "' existe déjà !");
        }
        if (!WorldConfigManager.isValidId(settings.id)) {
            throw new IllegalArgumentException("ID invalide (a-z0-9_- , 3-32 chars): " + settings.id);
        }
        // A null or empty parentId skips the parent check; a non-empty one must name an existing
        // config or creation stops here, before anything is stored.
        if (settings.parentId != null && !settings.parentId.isEmpty()) {
            if (!WorldConfigManager.exists(settings.parentId)) {
                throw new IllegalArgumentException("Monde parent introuvable: " + settings.parentId);
            }
        }

        // Seed fournie conservée, sinon seed aléatoire non nulle et différente de celle de l'overworld
        long realSeed = settings.seed;
        // Because && binds tighter than ||, this reads as randomSeed OR (seed is 0 AND type is not
        // VOID). For example, a FLAT world with seed 0 gets a random seed, while a VOID world with
        // seed 0 and randomSeed false keeps 0.
        if (settings.randomSeed || realSeed == 0 && settings.worldType != WorldCreationSettings.WorldType.VOID) {
            long seed;
            // The draw repeats until it is non-zero, because 0 means "no seed" here and in
            // tryCreateAndInjectLevel, where a 0 seed falls back to the save's world-gen seed.
            do {
                seed = ThreadLocalRandom.current().nextLong();
            } while (seed == 0);
            realSeed = seed;
            // If the draw happens to equal the overworld seed, XOR with a fixed constant changes
            // its bits, so the new world does not reproduce the overworld's terrain.
            if (realSeed == server.overworld().getSeed()) {
                realSeed ^= 0x5DEECE66DL;
            }
            // The chosen seed is written back into settings before the WorldConfig is built from
            // them, so the stored config records the seed that was actually used.
            settings.seed = realSeed;
            BrareTorMod.LOGGER.info("[BrareTor] Seed aléatoire généré pour {}: {}", settings.id, realSeed);
        } else {
            BrareTorMod.LOGGER.info("[BrareTor] Seed fourni pour {}: {} (random={})", settings.id, realSeed, settings.randomSeed);
        }

        // The creator is recorded as the name "Server" with a null UUID; cloneWorld passes these
        // same two values through from its source.
        WorldConfig config = new WorldConfig(settings, "Server", null);

        if (settings.parentId != null) {
            config.parentId = settings.parentId;
        }

        // Adding and saving before the level exists means a later injection failure still leaves a
        // persisted config, which ensureLevelExists and teleportToWorld can act on again.
        WorldConfigManager.add(config);
        WorldConfigManager.saveAll(server);

        // The folder path is relative to the server directory under
        // world/dimensions/braretor/<id>, the same relative path that cloneWorld copies and that
        // wipeDimensionFiles deletes. The result of mkdirs is not checked.
        File dimensionFolder = server.getServerDirectory().resolve("world/dimensions/braretor/" + config.id).toFile();
        if (!dimensionFolder.exists()) {
            dimensionFolder.mkdirs();
        }
        BrareTorMod.LOGGER.info("[BrareTor] Dossier dimension créé: {}", dimensionFolder.getAbsolutePath());

        ensureLevelExists(server, config);

        // This gives null when injection failed, since the level was never put into the server's
        // map.
        return server.getLevel(config.settings.getLevelKey());
    }

    /**
     * Returns without building anything when the level is already in the server's map. Otherwise
     * it injects the level. An injection failure shows up only as a warning, because
     * tryCreateAndInjectLevel catches its own exceptions and returns null.
     */
    public void ensureLevelExists(MinecraftServer server, WorldConfig config) throws Exception {
        ResourceKey<Level> levelKey = config.settings.getLevelKey();

        if (server.getLevel(levelKey) != null) {
            BrareTorMod.LOGGER.info("[BrareTor] Monde {} déjà chargé", config.id);
            // Even when the level is already loaded, the server is asked to rebuild its cached
            // level array from the map, so the array and the map agree.
            markWorldsDirty(server);
            return;
        }

        // A null result means some stage before the map insertion threw; the config is untouched,
        // so calling this again retries from scratch.
        ServerLevel injected = tryCreateAndInjectLevel(server, config, levelKey);
        if (injected != null) {
            markWorldsDirty(server);
            BrareTorMod.LOGGER.info("[BrareTor] Monde {} injecté et chargé (seed={}, type={}, dim={}, parent={})",
                    config.id, config.seed, config.settings.worldType, config.settings.dimension, config.parentId);
        } else {
            BrareTorMod.LOGGER.warn("[BrareTor] Monde {} enregistré mais injection échouée, sera réessayé au prochain TP", config.id);
        }
    }

    /**
     * Returns the registered level, or null when a stage outside the inner try blocks throws. Each
     * patch step after construction (dragon fight, RandomState, structures, game rules, border,
     * spawn ticket) has its own catch. A failure there is only logged, and the level is still put
     * into the map and returned.
     */
    private ServerLevel tryCreateAndInjectLevel(MinecraftServer server, WorldConfig config, ResourceKey<Level> worldKey) {
        try {
            var registryLookup = server.registryAccess().lookupOrThrow(Registries.LEVEL_STEM);

            ResourceKey<LevelStem> stemKey;
            // NETHER and END take their vanilla stems and every other value takes the overworld's.
            // A null dimension makes the switch throw, and the outer catch turns that into a null
            // return.
            switch (config.settings.dimension) {
                case NETHER: stemKey = LevelStem.NETHER; break;
                case END: stemKey = LevelStem.END; break;
                default:
                    stemKey = LevelStem.OVERWORLD;
                    break;
            }
            // The vanilla stem supplies the dimension type that every branch below reuses; only
            // the chunk generator is replaced.
            LevelStem vanillaStem = registryLookup.getOrThrow(stemKey).value();

            LevelStem customStem;
            if (config.settings.worldType == WorldCreationSettings.WorldType.VOID) {
                customStem = createVoidStem(server, config, vanillaStem);
            } else if (config.settings.worldType == WorldCreationSettings.WorldType.FLAT) {
                customStem = createFlatStem(server, config, vanillaStem);
            } else if (config.settings.worldType == WorldCreationSettings.WorldType.SINGLE_BIOME) {
                customStem = createSingleBiomeStem(server, config, vanillaStem);
            } else {
                // Clone du générateur vanilla
                if (vanillaStem.generator() instanceof NoiseBasedChunkGenerator nbcg) {
                    // A fresh generator is built with the same biome source and noise settings.
                    // The world's own seed is applied later, through seedUsed and the RandomState
                    // replacement, not through this constructor.
                    NoiseBasedChunkGenerator cloned = new NoiseBasedChunkGenerator(nbcg.getBiomeSource(), nbcg.generatorSettings());
                    customStem = new LevelStem(vanillaStem.type(), cloned);
                    BrareTorMod.LOGGER.info("[BrareTor] Clone NoiseBasedChunkGenerator pour {} seed={}", config.id, config.seed);
                } else {
                    // A vanilla stem whose generator is not noise-based is shared as-is.
                    customStem = vanillaStem; // fallback vanilla
                }
            }

            // The server's private storageSource is read by reflection, so the new level saves
            // through the same save access as the rest of the world.
            Field storageField = MinecraftServer.class.getDeclaredField("storageSource");
            storageField.setAccessible(true);
            LevelStorageSource.LevelStorageAccess storage = (LevelStorageSource.LevelStorageAccess) storageField.get(server);

            ExecutorService executor = Util.backgroundExecutor();

            ServerLevelData overworldData = server.getWorldData().overworldData();
            // DerivedLevelData wraps the overworld's level data, so the new level takes its
            // world-level settings from the overworld's data instead of keeping its own copy.
            DerivedLevelData derivedData = new DerivedLevelData(server.getWorldData(), overworldData);

            // A 0 seed falls back to the save's world-gen seed. For example, a VOID world stored
            // with seed 0 generates with the same seed as the save.
            long seedUsed = (config.seed != 0) ? config.seed : server.getWorldData().worldGenOptions().seed();

            BrareTorMod.LOGGER.info("[BrareTor] Injection {} avec seed={} (cfg.seed={}, worldGenSeed={})",
                    config.id, seedUsed, config.seed, server.getWorldData().worldGenOptions().seed());

            LoggerChunkProgressListener progressListener = LoggerChunkProgressListener.create(11);

            // The constructor only builds the level; it does not register it with the server. The
            // empty list gives this level no custom spawners. The level becomes reachable through
            // server.getLevel only after the map insertion further down.
            ServerLevel newLevel = new ServerLevel(
                    server,
                    executor,
                    storage,
                    derivedData,
                    worldKey,
                    customStem,
                    progressListener,
                    false,
                    seedUsed,
                    List.of(),
                    true,
                    null
            );

            // Dragon Fight pour END custom, appliqué dès la création
            if (config.settings.dimension == WorldCreationSettings.DimensionType.END) {
                // A dragon fight is created only when the level has none. It is built from default
                // data and the world seed, and a failure here is logged without stopping the
                // injection.
                try {
                    if (newLevel.getDragonFight() == null) {
                        EndDragonFight dragonFight = new EndDragonFight(newLevel, seedUsed, EndDragonFight.Data.DEFAULT);
                        newLevel.setDragonFight(dragonFight);
                        BrareTorMod.LOGGER.info("[BrareTor] DragonFight injecté pour END custom {} seed={} (dragon prêt au combat)", config.id, seedUsed);
                    } else {
                        BrareTorMod.LOGGER.info("[BrareTor] DragonFight déjà présent pour {} ", config.id);
                    }
                } catch (Exception e) {
                    BrareTorMod.LOGGER.warn("[BrareTor] Dragon fix échoué: {}", e.getMessage());
                }
            }

            // Recherche du champ randomState dans la hiérarchie du chunk cache
            try {
                ServerChunkCache chunkCache = newLevel.getChunkSource();
                chunkCache.getClass().getDeclaredField("randomState");
                Class<?> cls = chunkCache.getClass();
                Field cfField = null;
                while (cls != null) {
                    try{ cfField = cls.getDeclaredField("randomState"); break; }catch(NoSuchFieldException e){ cls = cls.getSuperclass(); }
                }
                if (cfField == null) {
                    ChunkMap chunkMap = chunkCache.chunkMap;
                }
            } catch (Exception e) {
                BrareTorMod.LOGGER.debug("[DEBUG-SEED] RandomState patch non appliqué (normal si déjà OK): {}", e.getMessage());
            }
            
            // Remplacement du RandomState du ChunkMap et filtrage des structures
            try {
                // The chunk map's RandomState is swapped for one built from seedUsed, so noise
                // sampling follows this world's seed. Only noise-based generators get this; flat
                // and void generators keep the state the constructor made.
                ServerChunkCache chunkCache = newLevel.getChunkSource();
                Field chunkMapField = chunkCache.getClass().getDeclaredField("chunkMap");
                chunkMapField.setAccessible(true);
                Object chunkMap = chunkMapField.get(chunkCache);
                if (chunkMap != null) {
                    // The private field names are looked up on the chunk map's runtime class. If a
                    // name is absent, the NoSuchFieldException lands in the catch below, and the
                    // level goes on with the RandomState and structure state the constructor made.
                    Field randomStateField = chunkMap.getClass().getDeclaredField("randomState");
                    randomStateField.setAccessible(true);
                    Object originalRs = randomStateField.get(chunkMap);
                    ChunkGenerator baseGen = newLevel.getChunkSource().getGenerator();
                    var registries = newLevel.registryAccess();
                    if (baseGen instanceof NoiseBasedChunkGenerator nbcg) {
                        var noiseReg = registries.lookupOrThrow(Registries.NOISE);
                        // The noise parameters come from the level's own registry access, and the
                        // generator settings come from the generator actually installed.
                        RandomState newRs = RandomState.create(nbcg.generatorSettings().value(), noiseReg, seedUsed);
                        randomStateField.set(chunkMap, newRs);
                        BrareTorMod.LOGGER.info("[DEBUG-SEED] RandomState patché pour {}: ancien={} nouveauSeed={} nouveauRS={}",
                            config.id, originalRs, seedUsed, newRs);
                    }
                    // Structures : tout vider si structures OFF, sinon filtrage selon les toggles
                    Field structureStateField = chunkMap.getClass().getDeclaredField("chunkGeneratorState");
                    structureStateField.setAccessible(true);
                    // The structure state is rebuilt from seedUsed too, so structure placement
                    // follows this world's seed and not the save's world-gen seed.
                    structureStateField.set(chunkMap, baseGen.createState(registries.lookupOrThrow(Registries.STRUCTURE_SET), (RandomState) randomStateField.get(chunkMap), seedUsed));
                    // The state is read back from the field it was just set into, so the filtering
                    // below edits the object the chunk map now holds.
                    ChunkGeneratorStructureState state = (ChunkGeneratorStructureState) structureStateField.get(chunkMap);
                    if (state != null) {
                        // possibleStructureSets, placementsForStructure and ringPositions are read
                        // and written through these reflected fields.
                        Field structureSetsField = ChunkGeneratorStructureState.class.getDeclaredField("possibleStructureSets");
                        structureSetsField.setAccessible(true);
                        Field placementsField = ChunkGeneratorStructureState.class.getDeclaredField("placementsForStructure");
                        placementsField.setAccessible(true);
                        Field ringPositionsField = ChunkGeneratorStructureState.class.getDeclaredField("ringPositions");
                        ringPositionsField.setAccessible(true);
                        // With structures off, the set list becomes empty and both placement maps
                        // are cleared in place, so no structure set remains for this chunk map to
                        // place.
                        if (!config.settings.generateStructures) {
                            structureSetsField.set(state, List.of());
                            ((Map<?,?>) placementsField.get(state)).clear();
                            ((Map<?,?>) ringPositionsField.get(state)).clear();
                            BrareTorMod.LOGGER.info("[BrareTor] Structures DÉSACTIVÉES à 100% pour {}", config.id);
                        } else {
                            List<Holder<StructureSet>> original = (List<Holder<StructureSet>>) structureSetsField.get(state);
                            if (original != null) {
                                // Each set is matched by a lowercase substring of its registry key
                                // path. For example, a key path "villages" contains "village", so
                                // it is dropped when generateVillages is false. A holder with no
                                // key maps to "" and is always kept.
                                List<Holder<StructureSet>> filtered = original.stream().filter(h -> {
                                    String keyPath = h.unwrapKey().map(k -> k.location().getPath()).orElse("").toLowerCase();
                                    if (!config.settings.generateVillages && keyPath.contains("village")) return false;
                                    if (!config.settings.generateAncientCities && keyPath.contains("ancient_cit")) return false;
                                    if (!config.settings.generateMineshafts && keyPath.contains("mineshaft")) return false;
                                    if (!config.settings.generateStrongholds && keyPath.contains("stronghold")) return false;
                                    if (!config.settings.generateOceanMonuments && keyPath.contains("ocean_monument")) return false;
                                    if (!config.settings.generateWoodlandMansions && keyPath.contains("mansion")) return false;
                                    if (!config.settings.generateNetherFortresses && keyPath.contains("fortress")) return false;
                                    if (!config.settings.generateEndCities && (keyPath.contains("end_city") || keyPath.contains("end_cities"))) return false;
                                    return true;
                                }).toList();
                                structureSetsField.set(state, filtered);
                                // Filtre aussi placementsForStructure
                                var placements = (Map) placementsField.get(state);
                                if (placements != null) {
                                    placements.keySet().removeIf(key -> {
                                        String ks = key.toString().toLowerCase();
                                        if (!config.settings.generateVillages && ks.contains("village")) return true;
                                        if (!config.settings.generateAncientCities && ks.contains("ancient_cit")) return true;
                                        if (!config.settings.generateMineshafts && ks.contains("mineshaft")) return true;
                                        if (!config.settings.generateStrongholds && ks.contains("stronghold")) return true;
                                        if (!config.settings.generateOceanMonuments && ks.contains("ocean_monument")) return true;
                                        if (!config.settings.generateWoodlandMansions && ks.contains("mansion")) return true;
                                        if (!config.settings.generateNetherFortresses && ks.contains("fortress")) return true;
                                        if (!config.settings.generateEndCities && (ks.contains("end_city") || ks.contains("end_cities"))) return true;
                                        return false;
                                    });
                                }
                                // Logs how many structure sets remain out of the original count,
                                // such as restants=12/16.
                                BrareTorMod.LOGGER.info("[BrareTor] Structures filtrées pour {}: restants={}/{}", config.id, filtered.size(), original.size());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                BrareTorMod.LOGGER.warn("[DEBUG-SEED] Patch Structure/RandomState: {}", e.toString());
            }
            
            // Mobs spawn + autres toggles vanilla
            try {
                // Monster and animal spawning follow the two settings. The mob-spawning game rule
                // is true only when doMobSpawning is set and at least one category is enabled. For
                // example, monsters false, animals false and doMobSpawning true turn the rule off.
                newLevel.getChunkSource().setSpawnSettings(config.settings.spawnMonsters, config.settings.spawnAnimals);
                var gameRules = newLevel.getGameRules();
                gameRules.getRule(GameRules.RULE_DOMOBSPAWNING).set(config.settings.doMobSpawning && (config.settings.spawnMonsters || config.settings.spawnAnimals), server);
                gameRules.getRule(GameRules.RULE_DAYLIGHT).set(config.settings.doDaylightCycle, server);
                gameRules.getRule(GameRules.RULE_KEEPINVENTORY).set(config.settings.keepInventory, server);
                BrareTorMod.LOGGER.info("[BrareTor] Toggles appliqués pour {}: monsters={}, animals={}, structures={}, villages={}", 
                    config.id, config.settings.spawnMonsters, config.settings.spawnAnimals, config.settings.generateStructures, config.settings.generateVillages);
            } catch (Exception e) {
                BrareTorMod.LOGGER.warn("[BrareTor] Erreur configuration gamerules/spawns: {}", e.getMessage());
            }
            
            try { if (newLevel.dimension().location().getNamespace().equals("braretor")) {
                    BrareTorMod.LOGGER.info("[BrareTor] Protection fix: custom world {} allowBreak=true", config.id); }
            } catch (Exception ignored) {}
            
            // Log de vérification des seeds
            try {
                // This block only logs; its failure does not affect the level.
                BrareTorMod.LOGGER.info("[BrareTor] Vérif seeds: level.getSeed()={} cfgSeed={} randomState={} dimType={} gen={}", 
                    newLevel.getSeed(), seedUsed,
                    newLevel.getChunkSource().randomState(),
                    newLevel.dimensionTypeRegistration().toString(),
                    newLevel.getChunkSource().getGenerator().getClass().getSimpleName());
            } catch (Exception e) { BrareTorMod.LOGGER.warn("[BrareTor] Log seed échoué: {}", e.getMessage());}

            // Putting the level into the server's live map is what makes server.getLevel(worldKey)
            // find it. It happens after the patches, and the dirty mark makes the server rebuild
            // its cached level array to include it.
            getWorldMap(server).put(worldKey, newLevel);
            markWorldsDirty(server);
            
            // Synchronisation du WorldBorder avec celui de l'overworld
            try {
                // The delegate listener copies overworld border changes onto this level's border.
                // It is remembered per key so that deleteWorld and stopOldLevel can detach it from
                // the overworld border when this level goes away.
                WorldBorder overworldBorder = server.overworld().getWorldBorder();
                BorderChangeListener borderListener = new BorderChangeListener.DelegateBorderChangeListener(newLevel.getWorldBorder());
                overworldBorder.addListener(borderListener);
                borderListeners.put(worldKey, borderListener);
                // Registers this level's border with the player list, so players in this level
                // receive its border changes.
                server.getPlayerList().addWorldborderListener(newLevel);
                
                BrareTorMod.LOGGER.info("[BrareTor] WorldBorder listener synchronisé pour {}", config.id);
            } catch (Exception e) {
                BrareTorMod.LOGGER.warn("[BrareTor] WorldBorder listener sync: {}", e.getMessage());
            }
            
            // Ticket de chunk autour du spawn
            try {
                // A START region ticket with distance 2 around the spawn chunk starts loading the
                // area around the level's shared spawn. A failure is ignored.
                BlockPos spawnForTicket = newLevel.getSharedSpawnPos();
                ChunkPos spawnChunk = new ChunkPos(spawnForTicket);
                newLevel.getChunkSource().addRegionTicket(TicketType.START, spawnChunk, 2, Unit.INSTANCE);
            } catch (Exception ignored) {}

            // The load event is posted last, once the level is in the map and patched, so
            // listeners see a registered, configured level.
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(newLevel));

            BrareTorMod.LOGGER.info("[BrareTor] Level {} créé seedLevel={} cfgSeed={} randomStateOK={}", worldKey.location(), newLevel.getSeed(), seedUsed, newLevel.getChunkSource().randomState()!=null);
            return newLevel;

        } catch (Exception e) {
            // Returning null tells ensureLevelExists to log a warning, with the config still in
            // place for a later retry.
            BrareTorMod.LOGGER.error("[DynamicWorldManager] Erreur création/injection niveau " + config.id, e);
            return null;
        }
    }

    /**
     * The biome is chosen in this order: flatLayers.biome, then singleBiome, then plains. An id
     * that parses but names no biome falls back to plains. An id that fails to parse throws, and
     * the catch returns the vanilla stem instead of a flat one.
     */
    private LevelStem createFlatStem(MinecraftServer server, WorldConfig config, LevelStem originalStem) {
        try {
            HolderLookup.RegistryLookup<Biome> biomeRegistry = server.registryAccess().lookupOrThrow(Registries.BIOME);
            HolderLookup.RegistryLookup<StructureSet> structRegistry = server.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET);
            HolderLookup.RegistryLookup<PlacedFeature> featureRegistry = server.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);

            // Biome du flat : flatLayers.biome, sinon singleBiome, sinon plains
            String biomeId = "minecraft:plains";
            if (config.settings.flatLayers != null && config.settings.flatLayers.biome != null && !config.settings.flatLayers.biome.trim().isEmpty()) {
                biomeId = config.settings.flatLayers.biome.trim();
            } else if (config.settings.singleBiome != null && !config.settings.singleBiome.trim().isEmpty()) {
                biomeId = config.settings.singleBiome.trim();
            }

            ResourceKey<Biome> biomeKey = ResourceKey.create(Registries.BIOME, ResourceLocation.parse(biomeId));
            Holder.Reference<Biome> biomeHolder = biomeRegistry.get(biomeKey).orElseGet(() -> biomeRegistry.getOrThrow(Biomes.PLAINS));

            // Layers personnalisables
            List<FlatLayerInfo> layers = new ArrayList<>();
            if (config.settings.flatLayers != null && config.settings.flatLayers.layers != null && !config.settings.flatLayers.layers.isEmpty()) {
                for (WorldCreationSettings.FlatLayersConfig.FlatLayer l : config.settings.flatLayers.layers) {
                    Block b = Blocks.STONE;
                    // Each layer's block comes from its parsed id in the block registry; a bad or
                    // unknown id gives stone. Heights are clamped to at least 1, so a height of 0
                    // or -3 becomes a one-block layer.
                    try { var rl = ResourceLocation.parse(l.block); var opt = BuiltInRegistries.BLOCK.getOptional(rl); if (opt.isPresent()) b = opt.get(); } catch (Exception ignored) {}
                    layers.add(new FlatLayerInfo(Math.max(1,l.height), b));
                }
            } else {
                // Pas de layers custom : presets
                String preset = config.settings.flatPreset != null ? config.settings.flatPreset.toLowerCase() : "minecraft:classic_flat";
                if (preset.contains("void") || preset.contains("the_void")) {
                    layers.add(new FlatLayerInfo(1, Blocks.AIR));
                } else if (preset.contains("tunnelers_dream")) {
                    // Tunneler's Dream
                    layers.add(new FlatLayerInfo(1, Blocks.BEDROCK));
                    layers.add(new FlatLayerInfo(230, Blocks.STONE));
                    layers.add(new FlatLayerInfo(5, Blocks.DIRT));
                    layers.add(new FlatLayerInfo(1, Blocks.GRASS_BLOCK));
                } else if (preset.contains("redstone")) {
                    // Redstone Ready
                    layers.add(new FlatLayerInfo(1, Blocks.BEDROCK));
                    layers.add(new FlatLayerInfo(3, Blocks.STONE));
                    layers.add(new FlatLayerInfo(52, Blocks.SANDSTONE));
                } else { // classic_flat default
                    layers.add(new FlatLayerInfo(1, Blocks.BEDROCK));
                    layers.add(new FlatLayerInfo(2, Blocks.DIRT));
                    layers.add(new FlatLayerInfo(1, Blocks.GRASS_BLOCK));
                }
            }

            // Structure sets filtrés selon les toggles
            Optional<HolderSet<StructureSet>> structureSets = config.settings.generateStructures
                ? Optional.of(HolderSet.direct(
                        structRegistry.listElements()
                        .filter(ref -> {
                            String p = ref.key().location().getPath();
                            if (!config.settings.generateVillages && p.contains("village")) return false;
                            if (!config.settings.generateAncientCities && p.contains("ancient_cit")) return false;
                            if (!config.settings.generateMineshafts && p.contains("mineshaft")) return false;
                            if (!config.settings.generateStrongholds && p.contains("stronghold")) return false;
                            if (!config.settings.generateOceanMonuments && p.contains("ocean_monument")) return false;
                            if (!config.settings.generateWoodlandMansions && p.contains("mansion")) return false;
                            if (!config.settings.generateNetherFortresses && p.contains("fortress")) return false;
                            if (!config.settings.generateEndCities && (p.contains("end_city") || p.contains("end_cities"))) return false;
                            return true;
                        })
                        .toList()
                ))
                : Optional.of(HolderSet.direct(List.of()));

            FlatLevelGeneratorSettings flatSettings = new FlatLevelGeneratorSettings(
                    structureSets,
                    biomeHolder,
                    FlatLevelGeneratorSettings.createLakesList(featureRegistry)
            );
            // The layer list is replaced wholesale. updateLayers then rebuilds the per-height
            // block column from it; without that call the generator would keep the column built
            // from the constructor's defaults.
            flatSettings.getLayersInfo().clear();
            flatSettings.getLayersInfo().addAll(layers);
            flatSettings.updateLayers();

            // The layer count is the number of entries, not the height. The classic preset logs 3
            // layers for a column 1 + 2 + 1 = 4 blocks tall.
            BrareTorMod.LOGGER.info("[BrareTor] FlatStem configuré pour {}: {} couches, biome={}, structures={}, villages={}",
                config.id, layers.size(), biomeHolder.key().location(), config.settings.generateStructures, config.settings.generateVillages);

            FlatLevelSource flatGen = new FlatLevelSource(flatSettings);
            return new LevelStem(originalStem.type(), flatGen);
        } catch (Exception e) {
            BrareTorMod.LOGGER.error("Erreur création FlatStem personnalisé", e);
            // On any failure the vanilla stem is returned, so the world falls back to that
            // dimension's default generator.
            return originalStem;
        }
    }

    /**
     * Retourne un HolderLookup<StructureSet> filtré selon les toggles du monde.
     */
    public static HolderLookup<StructureSet> filterStructureLookup(HolderLookup<StructureSet> base, WorldConfig cfg) {
        return new HolderLookup<StructureSet>() {
            @Override
            public Stream<Holder.Reference<StructureSet>> listElements() {
                if (!cfg.settings.generateStructures) return Stream.empty();
                return base.listElements().filter(ref -> {
                    String key = ref.key().location().getPath();
                    if (!cfg.settings.generateVillages && key.contains("village")) return false;
                    if (!cfg.settings.generateAncientCities && key.contains("ancient_cit")) return false;
                    if (!cfg.settings.generateMineshafts && key.contains("mineshaft")) return false;
                    if (!cfg.settings.generateStrongholds && key.contains("stronghold")) return false;
                    if (!cfg.settings.generateOceanMonuments && key.contains("ocean_monument")) return false;
                    if (!cfg.settings.generateWoodlandMansions && key.contains("mansion")) return false;
                    if (!cfg.settings.generateNetherFortresses && key.contains("fortress")) return false;
                    if (!cfg.settings.generateEndCities && (key.contains("end_city") || key.contains("end_cities"))) return false;
                    return true;
                });
            }
            @Override
            public Stream<HolderSet.Named<StructureSet>> listTags() {
                if (!cfg.settings.generateStructures) return Stream.empty();
                return base.listTags();
            }
            @Override
            public Optional<Holder.Reference<StructureSet>> get(ResourceKey<StructureSet> key) {
                if (!cfg.settings.generateStructures) return Optional.empty();
                String keyStr = key.location().getPath();
                if (!cfg.settings.generateVillages && keyStr.contains("village")) return Optional.empty();
                if (!cfg.settings.generateAncientCities && keyStr.contains("ancient_cit")) return Optional.empty();
                if (!cfg.settings.generateMineshafts && keyStr.contains("mineshaft")) return Optional.empty();
                if (!cfg.settings.generateStrongholds && keyStr.contains("stronghold")) return Optional.empty();
                if (!cfg.settings.generateOceanMonuments && keyStr.contains("ocean_monument")) return Optional.empty();
                if (!cfg.settings.generateWoodlandMansions && keyStr.contains("mansion")) return Optional.empty();
                if (!cfg.settings.generateNetherFortresses && keyStr.contains("fortress")) return Optional.empty();
                if (!cfg.settings.generateEndCities && (keyStr.contains("end_city") || keyStr.contains("end_cities"))) return Optional.empty();
                return base.get(key);
            }
            @Override
            public Optional<HolderSet.Named<StructureSet>> get(TagKey<StructureSet> key) {
                if (!cfg.settings.generateStructures) return Optional.empty();
                return base.get(key);
            }
        };
    }

    /**
     * Builds a generator with a single air layer, the THE_VOID biome, no structure sets and no
     * lake features. If that fails, it falls back to createFlatStem with the same config, which in
     * turn may fall back to the vanilla stem.
     */
    private LevelStem createVoidStem(MinecraftServer server, WorldConfig config, LevelStem originalStem) {
        try {
            HolderLookup.RegistryLookup<Biome> biomeRegistry = server.registryAccess().lookupOrThrow(Registries.BIOME);
            FlatLevelGeneratorSettings settings = new FlatLevelGeneratorSettings(
                    Optional.of(HolderSet.direct(List.of())),
                    biomeRegistry.getOrThrow(Biomes.THE_VOID),
                    List.of()
            );
            settings.getLayersInfo().clear();
            settings.getLayersInfo().add(new FlatLayerInfo(1, Blocks.AIR));
            FlatLevelSource voidGen = new FlatLevelSource(settings);
            BrareTorMod.LOGGER.info("[BrareTor] VoidStem créé pour {} seed={}", config.id, config.seed);
            return new LevelStem(originalStem.type(), voidGen);
        } catch (Exception e) {
            BrareTorMod.LOGGER.error("Erreur création VoidStem", e);
            return createFlatStem(server, config, originalStem);
        }
    }

    // SingleBiome : uniquement pour un générateur NoiseBasedChunkGenerator
    private LevelStem createSingleBiomeStem(MinecraftServer server, WorldConfig config, LevelStem originalStem) {
        try {
            HolderLookup.RegistryLookup<Biome> biomeRegistry = server.registryAccess().lookupOrThrow(Registries.BIOME);
            String biomeIdStr = (config.settings.singleBiome != null && !config.settings.singleBiome.trim().isEmpty())
                    ? config.settings.singleBiome.trim() : "minecraft:plains";
            if (!biomeIdStr.contains(":")) biomeIdStr = "minecraft:" + biomeIdStr;

            ResourceKey<Biome> biomeKey = ResourceKey.create(Registries.BIOME, ResourceLocation.parse(biomeIdStr));
            Holder.Reference<Biome> fixedBiome = biomeRegistry.get(biomeKey).orElseGet(() -> biomeRegistry.getOrThrow(Biomes.PLAINS));

            ChunkGenerator original = originalStem.generator();
            if (original instanceof NoiseBasedChunkGenerator nbcg) {
                // Clone avec FixedBiomeSource
                FixedBiomeSource fixedSource = new FixedBiomeSource(fixedBiome);
                NoiseBasedChunkGenerator fixedGen = new NoiseBasedChunkGenerator(fixedSource, nbcg.generatorSettings());
                BrareTorMod.LOGGER.info("[BrareTor] SingleBiomeStem configuré pour {} avec biome {}", config.id, fixedBiome.key().location());
                return new LevelStem(originalStem.type(), fixedGen);
            }
            // fallback vanilla
            return originalStem;
        } catch (Exception e) {
            BrareTorMod.LOGGER.error("[BrareTor] Erreur création SingleBiomeStem", e);
            return originalStem;
        }
    }

    // Suppression des dossiers de la dimension
    public boolean wipeDimensionFiles(MinecraftServer server, String id, ResourceKey<Level> key) {
        boolean deleted = false;
        try {
            Field storageField = MinecraftServer.class.getDeclaredField("storageSource");
            storageField.setAccessible(true);
            var storage = (LevelStorageSource.LevelStorageAccess) storageField.get(server);
            File dim = storage.getDimensionPath(key).toFile();
            if (dim.exists()) { FileUtils.deleteDirectory(dim); 
                BrareTorMod.LOGGER.info("[BrareTor] ✓ Dossier dimension supprimé via storageAccess: {}", dim); deleted = true; }
            // fallback dossier sous la racine du monde
            try {
                File legacy = storage.getLevelPath(LevelResource.ROOT).resolve("dimensions/braretor/" + id).toFile();
                // The world-root folder is deleted only when its canonical path differs from the
                // dimension path handled just above.
                if (legacy.exists() && !legacy.getCanonicalPath().equals(dim.getCanonicalPath())) {
                    FileUtils.deleteDirectory(legacy); deleted = true; }} catch (Exception ignored) {}
        } catch (Exception e) { BrareTorMod.LOGGER.warn("[BrareTor] wipeDimensionFiles storageAccess: {}", e.getMessage()); }

        // chemins classiques
        try {
            // These paths use a literal "world" folder under the server directory, matching where
            // createWorld and cloneWorld create and copy dimension folders.
            File standard = server.getServerDirectory().resolve("world/dimensions/braretor/" + id).toFile();
            if (standard.exists()) { FileUtils.deleteDirectory(standard); deleted = true; }
            File alt = server.getServerDirectory().resolve("world/braretor/" + id).toFile();
            if (alt.exists()) { FileUtils.deleteDirectory(alt); deleted = true; }
        } catch (Exception ignored) {}
        return deleted;
    }

    /**
     * Returns false only when the id has no config; otherwise it returns true even if individual
     * steps fail, since each step logs its own errors. Children are deleted after the level is
     * unloaded, and before this world's files, config and warps are removed.
     */
    public boolean deleteWorld(MinecraftServer server, String worldId, boolean deleteFiles) {
        WorldConfig config = WorldConfigManager.get(worldId);
        if (config == null) { BrareTorMod.LOGGER.warn("[BrareTor] deleteWorld: id '{}' introuvable", worldId); return false; }
        ResourceKey<Level> levelKey = config.settings.getLevelKey();
        ServerLevel level = server.getLevel(levelKey);

        if (level != null) {
            // Renvoie les joueurs présents vers l'overworld, tant que le niveau est encore ouvert
            try {
                // Players are moved to the overworld at their current coordinates while the level
                // is still open, before it is saved and closed.
                List<ServerPlayer> affected = server.getPlayerList().getPlayers().stream().filter(p -> p.level().dimension().equals(levelKey)).toList();
                for (ServerPlayer p : affected) {
                    try {
                        ServerLevel overworld = server.overworld();
                        p.teleportTo(overworld, p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
                        p.sendSystemMessage(Component.literal("§e[BrareTor] Monde '"+worldId+"' supprimé, TP overworld"));
                    } catch (Exception e) { BrareTorMod.LOGGER.warn("[BrareTor] TP hors de {} échoué pour {}", worldId, p.getName().getString(), e); }
                }} catch (Exception ignored) {}

            try {
                BrareTorMod.LOGGER.info("[BrareTor] Sauvegarde avant suppression {}", worldId);
                // The level is saved with flushing before close.
                level.save(null, true, false);
            } catch (Exception e) { BrareTorMod.LOGGER.warn("[BrareTor] save avant delete échoué {}", worldId, e); }
            
            try {
                level.close();
                BrareTorMod.LOGGER.info("[BrareTor] Level {} fermé", worldId);
            } catch(Exception e) { BrareTorMod.LOGGER.debug("[BrareTor] close level {} : {}", worldId, e.getMessage()); }

            try {
                // The border listener is detached from the overworld border before the level is
                // unmapped, matching the pairing made at injection.
                BorderChangeListener borderListener = borderListeners.remove(levelKey);
                if (borderListener != null) server.overworld().getWorldBorder().removeListener(borderListener);
                boolean removed = getWorldMap(server).remove(levelKey) != null;
                markWorldsDirty(server);
                BrareTorMod.LOGGER.info("[BrareTor] Level {} retiré de la map (removed={})", worldId, removed);
                System.gc();
            } catch (Exception e) {
                BrareTorMod.LOGGER.warn("Unload warning {}: {}", worldId, e.getMessage());
            }
        }

        // Suppression récursive des sous-mondes
        for (WorldConfig child : WorldConfigManager.getAll().stream().filter(c -> worldId.equals(c.parentId)).toList()) {
            BrareTorMod.LOGGER.info("[BrareTor] Suppression sous-monde {} (parent {})", child.id, worldId);
            deleteWorld(server, child.id, deleteFiles);
        }

        // Suppression des fichiers
        if (deleteFiles) {
            // Files are wiped only after the level has been closed and unmapped.
            boolean filesDeleted = wipeDimensionFiles(server, config.id, levelKey);
            if (!filesDeleted) BrareTorMod.LOGGER.warn("[BrareTor] Aucun dossier dimension trouvé à supprimer pour '{}'", worldId);
            else BrareTorMod.LOGGER.info("[BrareTor] Suppression fichiers OK pour '{}'", worldId);
        }

        // Retrait de la config + sauvegarde de worlds.json
        if (WorldConfigManager.remove(worldId) != null) {
            BrareTorMod.LOGGER.info("[BrareTor] Config '{}' retirée de WORLDS (reste {} mondes)", worldId, WorldConfigManager.getAll().size());
        }
        // The config file is saved even when nothing was removed.
        WorldConfigManager.saveAll(server);
        
        // Vérif persistance immédiate (log)
        try { String content = Files.readString(WorldConfigManager.getConfigFile(server));
            if (!content.contains("\"id\" : \"" + worldId + "\"") && !content.contains("\"id\":\"" + worldId + "\"")) {
                BrareTorMod.LOGGER.info("[BrareTor] worlds.json vérifié: '{}' bien supprimé", worldId);
            } else { BrareTorMod.LOGGER.error("[BrareTor] BUG: worlds.json contient encore '{}' après saveAll ! Contenu: {}", worldId, content.substring(0, Math.min(500, content.length()))); }
        } catch (Exception e) { BrareTorMod.LOGGER.debug("Vérif worlds.json: {}", e.getMessage()); }

        // Warps liés supprimés
        List<Warp> linked = WarpManager.getAll().stream()
            .filter(w -> w.dimension.equals(levelKey.location().toString()) || w.dimension.equals("braretor:" + worldId) || w.dimension.equals("braretor:" + config.id))
            .toList();
        for (var w : linked) { WarpManager.remove(w.id); BrareTorMod.LOGGER.info("[BrareTor] Warp lié '{}' supprimé", w.id); }
        if (!linked.isEmpty()) WarpManager.saveAll(server);

        BrareTorMod.LOGGER.info("[BrareTor] deleteWorld('{}') terminé OK (deleteFiles={})", worldId, deleteFiles);
        return true;
    }

    /**
     * Settings are deep-copied through a Gson round trip, so the clone shares no nested objects
     * with the source. It keeps the source's seed, type and toggles, parent and creator. The
     * config is stored before any files are copied.
     */
    public WorldConfig cloneWorld(MinecraftServer server, String srcId, String newId, String newDisplayName) throws Exception {
        WorldConfig src = WorldConfigManager.get(srcId);
        if (src == null) throw new IllegalArgumentException("Source introuvable: " + srcId);
        if (WorldConfigManager.exists(newId)) throw new IllegalArgumentException("ID déjà pris: " + newId);

        // Conservation exacte des settings source pour vrai clone
        WorldCreationSettings newSettings = new Gson().fromJson(new Gson().toJson(src.settings), WorldCreationSettings.class);
        newSettings.id = newId;
        // A null display name becomes the source's name followed by " (copie)".
        newSettings.displayName = newDisplayName != null ? newDisplayName : src.displayName + " (copie)";
        newSettings.parentId = src.parentId;

        WorldConfig cloned = new WorldConfig(newSettings, src.creatorName, src.creatorUuid);
        if (src.parentId != null) cloned.parentId = src.parentId;

        WorldConfigManager.add(cloned);
        WorldConfigManager.saveAll(server);

        // The source level is saved first, so the copy holds what was built since the last save.
        ServerLevel srcLevel = server.getLevel(src.settings.getLevelKey());
        if (srcLevel != null) {
            // The source level is saved first so the copy below includes what was built since its
            // last save.
            try { srcLevel.save(null, true, false); }
            catch (Exception e) { BrareTorMod.LOGGER.warn("[BrareTor] save avant clone échoué {}", srcId, e); }
        }

        // Copie des fichiers de dimension
        File src_dir = server.getServerDirectory().resolve("world/dimensions/braretor/" + src.id).toFile();
        File dst_dir = server.getServerDirectory().resolve("world/dimensions/braretor/" + newId).toFile();
        if (src_dir.exists()) {
            try { FileUtils.copyDirectory(src_dir, dst_dir); 
                BrareTorMod.LOGGER.info("[BrareTor] Clone fichiers {} -> {}", src_dir, dst_dir); }
            catch (IOException e) { BrareTorMod.LOGGER.error("Erreur copie clone", e); }
        } else { dst_dir.mkdirs(); }

        ensureLevelExists(server, cloned);
        return cloned;
    }

    public boolean teleportToWorld(ServerPlayer player, String worldId) {
        var server = player.server;
        // Only the segment after the first colon is used for the config lookup. For example,
        // "braretor:mine" gives "mine".
        String idPart = worldId.contains(":") ? worldId.split(":", -1)[1] : worldId;
        WorldConfig config = WorldConfigManager.get(idPart);
        
        ResourceKey<Level> key = null;
        if (config != null) {
            key = config.settings.getLevelKey();
        } else {
            // Without a config, a namespaced id is used as-is. A bare id is placed in the
            // braretor namespace. An id that is no valid location names no level.
            ResourceLocation location = ResourceLocation.tryParse(worldId.contains(":") ? worldId : "braretor:" + idPart);
            if (location != null) key = ResourceKey.create(Registries.DIMENSION, location);
        }

        // The level is resolved in this order: the config's level key or the derived key, then
        // on-the-fly creation, then the vanilla names, and finally the overworld fallback for
        // configured worlds.
        ServerLevel level = key != null ? server.getLevel(key) : null;
        
        // Création à la volée si le monde configuré n'est pas chargé
        if (level == null && config != null) {
            try {
                BrareTorMod.LOGGER.info("[BrareTor] Level {} non trouvé, tentative création à la volée", key.location());
                ensureLevelExists(server, config);
                level = server.getLevel(key);
            } catch (Exception e) { BrareTorMod.LOGGER.error("Erreur création à la volée", e); }
        }
        
        if (level == null) {
            // These names are compared against the whole id, except "overworld", which also
            // matches the part after a colon, so "minecraft:overworld" resolves here too.
            if (worldId.equalsIgnoreCase("overworld")) level = server.overworld();
            else if (worldId.equalsIgnoreCase("nether")) level = server.getLevel(Level.NETHER);
            else if (worldId.equalsIgnoreCase("end")) level = server.getLevel(Level.END);
            else if (idPart.equalsIgnoreCase("overworld")) level = server.overworld();
        }
        
        // An unknown id with no level returns false. A configured world that is still missing
        // sends the player to the overworld, and the coordinates below still come from the
        // config's spawn.
        if (level == null) {
            if (config == null) return false;
            player.sendSystemMessage(Component.literal("§e[BrareTor] Monde " + config.displayName + " en cours de chargement, TP vers spawn overworld..."));
            level = server.overworld();
        }
        
        double x, y, z; float yaw, pitch;
        // A configured world uses its stored spawn exactly. Otherwise the level's shared spawn is
        // centred on its block with +0.5 on x and z, with zero yaw and pitch.
        if (config != null) {
            x = config.spawn.x; y = config.spawn.y; z = config.spawn.z;
            yaw = config.spawn.yaw; pitch = config.spawn.pitch;
        } else {
            x = level.getSharedSpawnPos().getX() + 0.5;
            y = level.getSharedSpawnPos().getY();
            z = level.getSharedSpawnPos().getZ() + 0.5;
            yaw = 0.0f; pitch = 0.0f;
        }
        
        // The server is asked to rebuild its cached level array before the teleport, so the array
        // includes the target level.
        markWorldsDirty(server);
        player.teleportTo(level, x, y, z, yaw, pitch);
        
        // Re-synchronisation niveau, permissions, border et abilities
        try {
            // After the teleport the client is sent the level info, permission level, border and
            // abilities again. A failure here is logged, and the method still reports success.
            server.getPlayerList().sendLevelInfo(player, level);
            server.getPlayerList().sendPlayerPermissionLevel(player);
            player.connection.send(new ClientboundInitializeBorderPacket(level.getWorldBorder()));
            player.connection.send(new ClientboundPlayerAbilitiesPacket(player.getAbilities()));
        } catch(Exception e) { BrareTorMod.LOGGER.warn("[BrareTor] Erreur sync level/border sur TP: {}", e.getMessage()); }
        
        player.sendSystemMessage(Component.literal("§aTéléporté vers §e" + (config != null ? config.displayName : worldId) 
            + (config != null && config.parentId != null ? " §7(sous-monde de " + config.parentId + ")" : "")));
        return true;
    }

    /**
     * Returns false only for an unknown id. The new settings replace the old ones and are saved
     * first; then the world is either rebuilt or only has its live toggles updated.
     */
    public boolean updateWorld(MinecraftServer server, String worldId, WorldCreationSettings newSettings) {
        WorldConfig config = WorldConfigManager.get(worldId);
        if (config == null) return false;

        WorldCreationSettings old = config.settings;
        // Computed before config.seed and settings are overwritten. Only these fields trigger
        // regeneration; custom flat layers, when both sides have them, are compared by their JSON
        // form. When the seed is unchanged, the non-short-circuit | evaluates every other term.
        boolean needsRegen = (config.seed != newSettings.seed) || 
                (old != null && old.dimension != newSettings.dimension) | 
                (old != null && old.worldType != newSettings.worldType) |
                (old != null && old.generateStructures != newSettings.generateStructures) |
                (old != null && old.generateVillages != newSettings.generateVillages) |
                (old != null && old.generateAncientCities != newSettings.generateAncientCities) |
                (old != null && old.generateMineshafts != newSettings.generateMineshafts) |
                (old != null && old.generateStrongholds != newSettings.generateStrongholds) |
                (old != null && old.generateOceanMonuments != newSettings.generateOceanMonuments) |
                (old != null && old.generateWoodlandMansions != newSettings.generateWoodlandMansions) |
                (old != null && old.generateNetherFortresses != newSettings.generateNetherFortresses) |
                (old != null && old.generateEndCities != newSettings.generateEndCities) |
                (old != null && !Objects.equals(old.flatPreset, newSettings.flatPreset)) |
                (old != null && old.flatLayers != null && newSettings.flatLayers != null
                        && !new Gson().toJson(old.flatLayers).equals(new Gson().toJson(newSettings.flatLayers))) |
                (old != null && !Objects.equals(old.singleBiome, newSettings.singleBiome)) |
                (old != null && !Objects.equals(old.oreConfig, newSettings.oreConfig)) |
                (old != null && !Objects.equals(old.enabledMods, newSettings.enabledMods)) |
                (old != null && !Objects.equals(old.entityConfig, newSettings.entityConfig));

        // The id in the new settings is forced to the existing world id, whatever the caller put
        // there.
        newSettings.id = worldId;
        config.settings = newSettings;
        config.displayName = newSettings.displayName;
        config.seed = newSettings.seed;
        // The parent is replaced only by a non-null value; passing null keeps the existing parent.
        if (newSettings.parentId != null) config.parentId = newSettings.parentId;
        WorldConfigManager.saveAll(server);

        BrareTorMod.LOGGER.info("[BrareTor] Monde {} modifié (genChanged={})", worldId, needsRegen);

        ResourceKey<Level> levelKey = newSettings.getLevelKey();

        // The rebuild order is: move players out, stop the old level, wipe its files, inject a
        // fresh level. A null injection result is not reported here; only success is logged.
        if (needsRegen) {
            try {
                // Renvoie les joueurs vers l'overworld avant la régénération
                List<ServerPlayer> affected = server.getPlayerList().getPlayers().stream().filter(p -> p.level().dimension().equals(levelKey)).toList();
                for (ServerPlayer p : affected) {
                    // Players keep their coordinates, now in the overworld, even though the
                    // message says they go to spawn.
                    p.teleportTo(server.overworld(), p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
                    p.sendSystemMessage(Component.literal("§e[BrareTor] Monde '" + worldId + "' régénéré avec les nouveaux paramètres. TP vers le spawn."));
                }
                stopOldLevel(server, levelKey, worldId);
                wipeDimensionFiles(server, worldId, levelKey);
                ServerLevel newLevel = tryCreateAndInjectLevel(server, config, levelKey);
                if (newLevel != null) BrareTorMod.LOGGER.info("[BrareTor] ✓ Monde {} régénéré avec succès (seed={}, dim={}, type={}, struct={}, vill={})",
                    worldId, newSettings.seed, newSettings.dimension, newSettings.worldType, newSettings.generateStructures, newSettings.generateVillages);
            } catch (Exception e) { BrareTorMod.LOGGER.error("[BrareTor] Erreur régénération monde {}", worldId, e); }
        } else {
            // pas besoin regen; juste setSpawnSettings, gamerules, etc. live 
            ServerLevel destLevel = server.getLevel(levelKey);
            if (destLevel != null) {
                try {
                    destLevel.getChunkSource().setSpawnSettings(newSettings.spawnMonsters, newSettings.spawnAnimals);
                    var grules = destLevel.getGameRules();
                    grules.getRule(GameRules.RULE_DOMOBSPAWNING).set(newSettings.doMobSpawning && (newSettings.spawnMonsters || newSettings.spawnAnimals), server);
                    grules.getRule(GameRules.RULE_DAYLIGHT).set(newSettings.doDaylightCycle, server);
                    grules.getRule(GameRules.RULE_KEEPINVENTORY).set(newSettings.keepInventory, server);
                    BrareTorMod.LOGGER.info("[BrareTor] Toggles live mis à jour pour {}: monsters={}, animals={}", worldId, newSettings.spawnMonsters, newSettings.spawnAnimals);
                } catch (Exception ignored) {}
            }
        }
        return true;
    }
    
    /**
     * Saves and closes the level, drops its border listener, then unmaps it. The level array is
     * refreshed by the injection that follows.
     */
    private void stopOldLevel(MinecraftServer server, ResourceKey<Level> levelKey, String worldId) {
        // A missing level makes this a no-op. Save and close share one try, so a save failure
        // skips the close, but the listener is still detached and the level is still unmapped.
        ServerLevel oldLevel = server.getLevel(levelKey);
        if (oldLevel != null) {
            try {
                oldLevel.save(null, true, false);
                oldLevel.close();
            } catch (Exception e) { BrareTorMod.LOGGER.warn("[BrareTor] Erreur save/close oldLevel: {}", e.getMessage()); }
            try {
                BorderChangeListener borderListener = borderListeners.remove(levelKey);
                if (borderListener != null) server.overworld().getWorldBorder().removeListener(borderListener);
                getWorldMap(server).remove(levelKey);
            } catch (Exception e) { BrareTorMod.LOGGER.error("[BrareTor] Erreur retrait level map: {}", e.getMessage()); }
        }
    }

    /**
     * Returns the server's live level map, so the puts and removes done by callers change which
     * levels the server holds. It tries the NeoForge forgeGetWorldMap method first, then the
     * private levels field. If both fail it throws, which in tryCreateAndInjectLevel becomes a
     * null return.
     */
    @SuppressWarnings("unchecked")
    private Map<ResourceKey<Level>, ServerLevel> getWorldMap(MinecraftServer server) {
        try {
            return (Map<ResourceKey<Level>, ServerLevel>) server.getClass().getMethod("forgeGetWorldMap").invoke(server);
        } catch (Exception e) {
            try {
                Field field = MinecraftServer.class.getDeclaredField("levels");
                field.setAccessible(true);
                return (Map<ResourceKey<Level>, ServerLevel>) field.get(server);
            } catch (Exception e2) {
                throw new RuntimeException("Impossible d'acceder a la map des mondes", e2);
            }
        }
    }

    // Force la reconstruction du tableau des mondes du serveur (méthode markWorldsDirty, sinon reflection)
    public static void markWorldsDirty(MinecraftServer server) {
        if (server == null) return;
        try {
            server.getClass().getMethod("markWorldsDirty").invoke(server);
            BrareTorMod.LOGGER.info("[BrareTor] server.markWorldsDirty() appelé avec succès !");
        } catch (Throwable t) {
            // Fallback reflection sur worldArrayMarker / worldArray
            try {
                Field markerField = null, levelsArrayField = null;
                Class<?> clazz = server.getClass();
                // The search walks up the superclass chain until both fields are found or the
                // hierarchy runs out; either field may end up missing, and each is used only if
                // found.
                while (clazz != null && (markerField == null || levelsArrayField == null)) {
                    try { if (markerField == null) markerField = clazz.getDeclaredField("worldArrayMarker"); } catch (Exception ignored) {}
                    try { if (levelsArrayField == null) levelsArrayField = clazz.getDeclaredField("worldArray"); } catch (Exception ignored) {}
                    clazz = clazz.getSuperclass();
                }
                if (markerField != null) { markerField.setAccessible(true); markerField.setInt(server, markerField.getInt(server) + 1); }
                if (levelsArrayField != null) { levelsArrayField.setAccessible(true); levelsArrayField.set(server, null); }
                BrareTorMod.LOGGER.info("[BrareTor] worldArray réinitialisé via reflection avec succès");
            } catch (Throwable t2) {
                BrareTorMod.LOGGER.warn("[BrareTor] markWorldsDirty reflection error: {}", t2.getMessage());
            }
        }
    }

    // Vérifie si le tableau des mondes du serveur est absent ou désynchronisé de la map et le marque à reconstruire
    public void tickWorldSync(MinecraftServer server) {
        if (server == null) return;
        try {
            Field f = null;
            Class<?> cls = server.getClass();
            while (cls != null && f == null) {
                try { f = cls.getDeclaredField("worldArray"); } catch (Exception e) {}
                cls = cls.getSuperclass();
            }
            if (f != null) {
                f.setAccessible(true);
                var arr = (ServerLevel[]) f.get(server);
                var map = getWorldMap(server);
                if (arr == null || arr.length != map.size()) markWorldsDirty(server);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * The sub-world copies the parent's world type, dimension and single biome; every other
     * setting keeps its WorldCreationSettings default. The given seed goes through createWorld, so
     * 0 becomes random unless the type is VOID. Exceptions from createWorld, such as a duplicate
     * or invalid id, reach the caller.
     */
    public WorldConfig createSubWorld(MinecraftServer server, String parentId, String newId, String name, long seed) throws Exception {
        WorldConfig parent = WorldConfigManager.get(parentId);
        if (parent == null) throw new IllegalArgumentException("Parent introuvable: " + parentId);
        WorldCreationSettings s = new WorldCreationSettings();
        s.id = newId; s.displayName = name; s.seed = seed; s.parentId = parentId; s.worldType = parent.settings.worldType;
        s.dimension = parent.settings.dimension; s.singleBiome = parent.settings.singleBiome;
        createWorld(server, s);
        return WorldConfigManager.get(newId);
    }
}
