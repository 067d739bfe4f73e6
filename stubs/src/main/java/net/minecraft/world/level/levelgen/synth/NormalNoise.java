// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: noise parameters of the noise registry.
package net.minecraft.world.level.levelgen.synth;

public final class NormalNoise {
    public record NoiseParameters(int firstOctave, double amplitude) {
    }

    private NormalNoise() {}
}
