// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a player, with a name, an inventory and abilities.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public Component getName() { return Component.literal(name); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    @Override public ItemStack getMainHandItem() { return inventory.getSelected(); }

    /** A message in chat, or above the hot bar when actionBar is true. */
    public void displayClientMessage(Component message, boolean actionBar) {}

    /**
     * This does nothing here; the game plays the sound at the player's position to the other
     * players nearby.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {}

    @Override public String toString() { return name + "[" + String.format("%.1f, %.1f, %.1f", getX(), getY(), getZ()) + "]"; }
}
