// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: events about a player.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public abstract class PlayerEvent extends LivingEvent {
    protected PlayerEvent(Player player) { super(player); }

    @Override public Player getEntity() { return (Player) super.getEntity(); }

    /** Posted when a player has logged in. */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    /** Posted while a player mines a block; listeners may change the speed, cancelling stops the mining. */
    public static class BreakSpeed extends PlayerEvent implements ICancellableEvent {
        private float newSpeed;

        public BreakSpeed(Player player, float originalSpeed) {
            super(player);
            this.newSpeed = originalSpeed;
        }

        public float getNewSpeed() { return newSpeed; }
        public void setNewSpeed(float newSpeed) { this.newSpeed = newSpeed; }
    }

    /** Posted to decide whether a player can harvest a block's drops (the stand-in never needs to). */
    public static class HarvestCheck extends PlayerEvent {
        public HarvestCheck(Player player) { super(player); }
    }
}
