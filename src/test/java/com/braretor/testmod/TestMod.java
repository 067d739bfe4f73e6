/*
 * Declares a second mod, id testmod, that adds one block, one item and one creature-category
 * entity type through three deferred registers. The static block queues each entry. The
 * constructor attaches the three registers to the mod event bus passed in by the loader, and the
 * queued entries are registered through that bus.
 */
package com.braretor.testmod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Another mod for the tests: testmod:tin_ore, testmod:wrench and testmod:critter. */
@Mod("testmod")
public class TestMod {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "testmod");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "testmod");
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "testmod");

    static {
        BLOCKS.register("tin_ore", () -> new Block(BlockBehaviour.Properties.of()));
        ITEMS.register("wrench", Item::new);
        ENTITIES.register("critter", () -> new EntityType<>(Mob::new, MobCategory.CREATURE));
    }

    public TestMod(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
    }
}
