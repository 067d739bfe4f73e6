// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: what a mod's neoforge.mods.toml says about it.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    String getVersion();

    String getDescription();
}
