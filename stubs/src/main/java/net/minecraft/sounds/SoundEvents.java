// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder");
    public static final SoundEvent PORTAL_TRIGGER = register("block.portal.trigger");
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport");

    private static SoundEvent register(String id) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        return BuiltInRegistries.SOUND_EVENT.register(location, new SoundEvent(location));
    }

    /** Registers the vanilla sounds (class initialisation does it). */
    public static void bootstrap() {}

    private SoundEvents() {}
}
