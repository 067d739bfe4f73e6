package com.braretor.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The block that fills a custom portal's frame (braretor:portal). It has no behaviour of its own:
 * PortalManager notices a player standing inside the portal box on its tick and teleports them.
 */
public class PortalBlock extends Block {

    public PortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
