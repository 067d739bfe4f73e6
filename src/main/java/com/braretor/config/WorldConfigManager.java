package com.braretor.config;

import com.braretor.BrareTorMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * Gère la persistance JSON des mondes custom.
 * Fichier : config/braretor/worlds.json
 */
public class WorldConfigManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type LIST_TYPE = new TypeToken<List<WorldConfig>>(){}.getType();

    // Map live : id → WorldConfig
    private static final Map<String, WorldConfig> WORLDS = new ConcurrentHashMap<>();

    // ── Chemin du fichier ─────────────────────────────────────────
    public static Path getConfigFile(MinecraftServer server) {
        // Resolved under the server directory, so each server instance has its own file.
        return server.getServerDirectory().resolve("config/braretor/worlds.json");
    }

    // ── Accès ─────────────────────────────────────────────────────

    /** Each config once, though it is stored under two keys. */
    public static Collection<WorldConfig> getAll() {
        return WORLDS.values().stream().distinct().toList();
    }

    /**
     * Accepts a bare id or "namespace:id", using the part after the first colon. E.g.
     * "braretor:Mine" tries "Mine", then "mine". Null gives null.
     */
    public static WorldConfig get(String id) {
        if (id == null) return null;
        String key = id.contains(":") ? id.split(":")[1] : id;
        WorldConfig config = WORLDS.get(key);
        if (config == null) config = WORLDS.get(key.toLowerCase());
        return config;
    }

    /**
     * Stores under the exact id and its lower-case form so get and exists match any case. A null
     * config or a null id is ignored.
     */
    public static void add(WorldConfig config) {
        if (config == null || config.id == null) return;
        WORLDS.put(config.id, config);
        WORLDS.put(config.id.toLowerCase(), config); // backup key insensible à la casse
    }

    /**
     * Drops both keys of the config found under the given id or its lower-case form. Returns that
     * config, or null.
     */
    public static WorldConfig remove(String id) {
        WorldConfig removed = get(id);
        if (removed != null) {
            WORLDS.remove(removed.id);               // On enlève l'original stricte
            WORLDS.remove(removed.id.toLowerCase()); // et le backup
        }
        return removed;
    }

    /**
     * Same key rules as get: namespace stripped, exact key then lower-case.
     */
    public static boolean exists(String id) {
        if (id == null) return false;
        String key = id.contains(":") ? id.split(":")[1] : id;
        return WORLDS.containsKey(key) || WORLDS.containsKey(key.toLowerCase());
    }

    // ── Persistance ───────────────────────────────────────────────

    public static void loadAll(MinecraftServer server) {
        Path file = getConfigFile(server);
        // On first start an empty list is written, which also creates the folders.
        if (!Files.exists(file)) {
            BrareTorMod.LOGGER.info("[BrareTor] Aucun worlds.json, création vide");
            saveAll(server);
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            List<WorldConfig> list = GSON.fromJson(reader, LIST_TYPE);
            // The map is cleared only after fromJson returns, so a read or parse error leaves the
            // current worlds in place.
            WORLDS.clear();
            if (list != null) {
                for (WorldConfig wc : list) {
                    WORLDS.put(wc.id, wc);
                    WORLDS.put(wc.id.toLowerCase(), wc); // backup
                }
            }
            BrareTorMod.LOGGER.info("[BrareTor] {} mondes chargés", WORLDS.size());
        } catch (Exception e) {
            BrareTorMod.LOGGER.error("[BrareTor] Erreur chargement worlds.json", e);
        }
    }

    public static void saveAll(MinecraftServer server) {
        Path file = getConfigFile(server);
        try {
            Files.createDirectories(file.getParent());
            List<WorldConfig> list = new ArrayList<>(getAll());
            // newBufferedWriter truncates any existing file before writing.
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(list, writer);
            }
            BrareTorMod.LOGGER.info("[BrareTor] {} mondes sauvegardés", list.size());
        } catch (Exception e) {
            BrareTorMod.LOGGER.error("[BrareTor] Erreur sauvegarde worlds.json", e);
        }
    }

    // ── Validation d'ID ───────────────────────────────────────────

    public static boolean isValidId(String id) {
        // Full match of lower-case letters, digits, underscore or hyphen, 3 to 32 characters. E.g.
        // "my_world-2" passes and "My World" fails.
        return id != null && id.matches("[a-z0-9_\\-]{3,32}");
    }
}
