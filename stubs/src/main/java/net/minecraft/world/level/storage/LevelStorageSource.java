// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the save folders of a game folder.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) { this.baseDir = baseDir; }

    public LevelStorageAccess createAccess(String levelId) { return new LevelStorageAccess(baseDir.resolve(levelId)); }

    /** One save: the overworld at its root, the Nether in DIM-1, the End in DIM1, others under dimensions/. */
    public static class LevelStorageAccess {
        private final Path levelDir;

        LevelStorageAccess(Path levelDir) { this.levelDir = levelDir; }

        public Path getLevelPath(LevelResource resource) { return levelDir.resolve(resource.id()).normalize(); }

        public Path getDimensionPath(ResourceKey<Level> dimension) {
            if (dimension.equals(Level.OVERWORLD)) return levelDir;
            if (dimension.equals(Level.NETHER)) return levelDir.resolve("DIM-1");
            if (dimension.equals(Level.END)) return levelDir.resolve("DIM1");
            return levelDir.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        }
    }
}
