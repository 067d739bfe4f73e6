// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a farm animal (cow, pig, sheep).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Animal extends Mob {
    public Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }
}
