// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a registry of values by id, in registration order.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    /** What get answers for an unknown id (air for blocks), or null. */
    private final ResourceLocation defaultId;

    public Registry(ResourceKey<Registry<T>> key, String defaultId) {
        this.key = key;
        this.defaultId = defaultId == null ? null : ResourceLocation.parse(defaultId);
    }

    public ResourceKey<Registry<T>> key() { return key; }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
        byValue.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null || defaultId == null ? id : defaultId;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    public Optional<T> getOptional(ResourceLocation id) { return getHolder(id).map(Holder.Reference::value); }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    public boolean containsKey(ResourceLocation id) { return id != null && byId.containsKey(id); }

    public Set<ResourceLocation> keySet() { return new LinkedHashSet<>(byId.keySet()); }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byId.values().stream().map(r -> new AbstractMap.SimpleImmutableEntry<>(r.key(), r.value()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override public Iterator<T> iterator() { return byId.values().stream().map(Holder.Reference::value).iterator(); }

    @Override public Stream<Holder.Reference<T>> listElements() { return byId.values().stream(); }

    /**
     * Always empty, because this stub keeps no tags, while Minecraft's registries list the tags
     * bound from data packs.
     */
    @Override public Stream<HolderSet.Named<T>> listTags() { return Stream.empty(); }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return getHolder(key.location()); }

    /**
     * Every tag lookup gives empty here, while in Minecraft a bound tag gives its set of holders.
     */
    @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.empty(); }
}
