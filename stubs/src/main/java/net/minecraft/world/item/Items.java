// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the vanilla items (not blocks) the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item GOLDEN_AXE = register("golden_axe");
    public static final Item COMPASS = register("compass");
    public static final Item DIAMOND_SWORD = register("diamond_sword");

    private static Item register(String id) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item());
    }

    /** Registers the vanilla items (class initialisation does it). */
    public static void bootstrap() {}

    private Items() {}
}
