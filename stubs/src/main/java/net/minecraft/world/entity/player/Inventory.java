// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a player's 36 item slots; the selected one is the main hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    public int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    /** Puts the stack in the first empty slot; false when the inventory is full. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) { items[i] = stack; return true; }
        }
        return false;
    }

    public ItemStack getSelected() { return items[selected]; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
}
