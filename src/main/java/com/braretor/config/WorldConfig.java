/*
 * Holds one persisted custom world as public fields that Gson reads and writes under the
 * serialized names. The three-argument constructor copies id, display name and seed out of the
 * creation settings, keeps the settings object itself, and stamps the creation time; the empty
 * constructor leaves every field at its declared default.
 */
package com.braretor.config;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * Modèle d'un monde persistant.
 * Sérialisé en JSON dans config/braretor/worlds.json
 */
public class WorldConfig {

    @SerializedName("id")              public String id;
    @SerializedName("displayName")     public String displayName;
    @SerializedName("seed")            public long   seed;
    @SerializedName("settings")        public WorldCreationSettings settings;
    @SerializedName("creator")         public String creatorName;
    @SerializedName("creatorUuid")     public UUID   creatorUuid;
    @SerializedName("createdAt")       public long   createdAt;
    /**
     * JSON that lacks one of these keys keeps the initializer value, because Gson fills the object
     * after the no-argument constructor runs.
     */
    @SerializedName("loaded")          public boolean loaded = true;
    @SerializedName("parentId")        public String parentId = null;
    @SerializedName("spawn")           public SpawnPos spawn = new SpawnPos();

    /**
     * The 0.5 offsets put the default spawn in the middle of block column (0, 0), at height 64.
     */
    public static class SpawnPos {
        public double x = 0.5;
        public double y = 64.0;
        public double z = 0.5;
        public float yaw   = 0f;
        public float pitch = 0f;
    }

    // Constructeur vide pour Gson
    public WorldConfig() {}

    public WorldConfig(WorldCreationSettings settings, String creatorName, UUID creatorUuid) {
        this.id          = settings.id;
        this.displayName = settings.displayName;
        this.seed        = settings.seed;
        this.settings    = settings;
        this.creatorName = creatorName;
        this.creatorUuid = creatorUuid;
        // Milliseconds since the Unix epoch, taken when this object is built, not when it is
        // saved.
        this.createdAt   = System.currentTimeMillis();
    }

    /**
     * Namespaced id, e.g. id "mining" gives "braretor:mining". Same namespace as
     * WorldCreationSettings.getLevelKey.
     */
    public String getDimensionId() {
        return "braretor:" + id;
    }
}
