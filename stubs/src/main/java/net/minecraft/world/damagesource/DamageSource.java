// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: what caused some damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** directEntity hit the target (a projectile, or the attacker itself); causingEntity is responsible. */
public record DamageSource(Entity directEntity, Entity causingEntity) {
    public Entity getDirectEntity() { return directEntity; }

    public Entity getEntity() { return causingEntity; }
}
