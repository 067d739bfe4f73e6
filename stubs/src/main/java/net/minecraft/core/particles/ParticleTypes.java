// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the vanilla particle types the mod sends.
package net.minecraft.core.particles;

/**
 * Unlike Minecraft's, these particle types are never put into any registry.
 */
public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType("minecraft:end_rod");
    public static final SimpleParticleType PORTAL = new SimpleParticleType("minecraft:portal");
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType("minecraft:reverse_portal");
    public static final SimpleParticleType WITCH = new SimpleParticleType("minecraft:witch");
    public static final SimpleParticleType ENCHANT = new SimpleParticleType("minecraft:enchant");

    private ParticleTypes() {}
}
