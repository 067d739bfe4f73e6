// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a particle type without options.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String id;

    public SimpleParticleType(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
