// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a player's game mode.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() { return name().toLowerCase(); }

    /** The mode with that name, or null. */
    public static GameType byName(String name) {
        for (GameType type : values()) if (type.getName().equals(name)) return type;
        return null;
    }
}
