// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the seeded noise a level's terrain comes from.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final long seed;

    private RandomState(long seed) { this.seed = seed; }

    /**
     * Ignores settings and noises and keeps only the seed; the real create builds the noise router
     * and surface rules from them.
     */
    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        return new RandomState(seed);
    }

    /** Smooth value noise in [-1, 1] on a grid of the given cell size, from the seed. */
    public double noise(double x, double z, int cell) {
        int gx = Math.floorDiv((int) Math.floor(x), cell), gz = Math.floorDiv((int) Math.floor(z), cell);
        double fx = (x - gx * (double) cell) / cell, fz = (z - gz * (double) cell) / cell;
        double sx = fx * fx * (3 - 2 * fx), sz = fz * fz * (3 - 2 * fz);
        double a = corner(gx, gz), b = corner(gx + 1, gz), c = corner(gx, gz + 1), d = corner(gx + 1, gz + 1);
        return (a + (b - a) * sx) + ((c + (d - c) * sx) - (a + (b - a) * sx)) * sz;
    }

    private double corner(int x, int z) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53) * 2 - 1;
    }

    @Override public String toString() { return "RandomState{seed=" + seed + "}"; }
}
