// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the wandering trader.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * This extends Mob directly here; in the game it extends AbstractVillager.
 */
public class WanderingTrader extends Mob {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) { super(type, level); }
}
