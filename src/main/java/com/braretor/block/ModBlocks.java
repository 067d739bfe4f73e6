/*
 * Declares the mod's block register and its one portal block. The register has to be attached to
 * the mod bus through register before block registration runs.
 */
package com.braretor.block;

import com.braretor.BrareTorMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {

    /**
     * Deferred register under the mod id, so the portal's full id is braretor:portal.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, BrareTorMod.MODID);

    /**
     * The portal can be walked through and does not block light (no collision, no occlusion). It
     * glows at level 11, has -1 hardness so it cannot be mined, has very high blast resistance,
     * refuses pistons, and never allows mobs to spawn on it.
     */
    public static final DeferredHolder<Block, Block> PORTAL = BLOCKS.register("portal",
            () -> new PortalBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .noCollission()
                    .noOcclusion()
                    .lightLevel(state -> 11)
                    .strength(-1.0F, 3600000.0F)
                    .pushReaction(PushReaction.BLOCK)
                    .isValidSpawn((state, getter, pos, type) -> false)
            ));

    /**
     * Must be called once with the mod event bus; otherwise PORTAL never resolves to a block.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
