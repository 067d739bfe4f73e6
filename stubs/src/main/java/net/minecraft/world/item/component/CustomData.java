// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: custom NBT data on an item stack.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    @Override public String toString() { return tag.toString(); }
}
