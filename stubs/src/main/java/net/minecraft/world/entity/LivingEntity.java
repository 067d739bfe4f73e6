// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: an entity with health that can hold items.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = health; }
}
