// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the static registries, filled with the vanilla
// entries the mod names and with what mods register through DeferredRegister.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, "minecraft:air");
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, "minecraft:air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE, "minecraft:pig");
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT, null);

    static {
        // Vanilla content is registered when the registries are first touched.
        Blocks.bootstrap();
        Items.bootstrap();
        EntityType.bootstrap();
        SoundEvents.bootstrap();
    }

    /** The registry under a key, for DeferredRegister. */
    public static Registry<?> byKey(net.minecraft.resources.ResourceKey<?> key) {
        for (Registry<?> r : new Registry<?>[] {BLOCK, ITEM, ENTITY_TYPE, SOUND_EVENT}) {
            if (r.key().equals(key)) return r;
        }
        throw new IllegalArgumentException("No built-in registry " + key.location());
    }

    private BuiltInRegistries() {}
}
