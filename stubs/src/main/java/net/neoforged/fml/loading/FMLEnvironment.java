// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the loader's environment; the stand-in is the client with its integrated server.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
