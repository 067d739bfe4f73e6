// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: what a player may do (flying, instant building).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean mayfly;
    public boolean instabuild;

    @Override public String toString() { return "Abilities{mayfly=" + mayfly + ", instabuild=" + instabuild + "}"; }
}
