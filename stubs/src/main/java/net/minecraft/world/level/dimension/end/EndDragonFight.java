// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the ender dragon fight of an End level (its state only).
package net.minecraft.world.level.dimension.end;

import net.minecraft.server.level.ServerLevel;

public class EndDragonFight {
    private final ServerLevel level;
    private final long seed;

    public EndDragonFight(ServerLevel level, long seed, Data data) {
        this.level = level;
        this.seed = seed;
    }

    @Override public String toString() { return "EndDragonFight{" + level.dimension().location() + ", seed=" + seed + "}"; }

    public record Data(boolean dragonKilled) {
        public static final Data DEFAULT = new Data(false);
    }
}
