// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a block type with one block state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);
    Item item;

    public Block(BlockBehaviour.Properties properties) { super(properties); }

    public final BlockState defaultBlockState() { return defaultState; }

    /** The block's English name, from its id ("oak_planks" gives "Oak Planks"); no language files are read. */
    public net.minecraft.network.chat.Component getName() {
        StringBuilder name = new StringBuilder();
        for (String word : BuiltInRegistries.BLOCK.getKey(this).getPath().split("_")) {
            if (!word.isEmpty()) name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return net.minecraft.network.chat.Component.literal(name.toString());
    }

    /** The block's item, or the air item for a block that has none. */
    public Item asItem() { return item != null ? item : BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air")); }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
