// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a stack of items with its data components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    /**
     * The count is fixed once built here, whereas Minecraft's stacks can change their count later.
     */
    private final int count;
    /**
     * Only components set on this stack are held, so get and has miss the item's default
     * components, which Minecraft's stacks also carry.
     */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public boolean isEmpty() { return item == null || count <= 0 || item == BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air")); }

    public Item getItem() { return isEmpty() ? BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air")) : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public boolean is(Item other) { return getItem() == other; }

    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) components.put(type, value);
        return old;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @Override public String toString() {
        return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components);
    }
}
