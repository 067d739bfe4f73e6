// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the key of an entry in a registry.
package net.minecraft.resources;

/**
 * The game interns keys, so equal keys are one object; this stub makes a new key per call and
 * compares both ids instead.
 */
public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    /** The key naming a registry itself. */
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> createRegistryKey(ResourceLocation name) {
        return new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "root"), name);
    }

    public ResourceLocation location() { return location; }
    public ResourceLocation registry() { return registry; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }
    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
