// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: lists and looks up the holders of a registry.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    Stream<HolderSet.Named<T>> listTags();

    Optional<HolderSet.Named<T>> get(TagKey<T> tag);

    /** The lookup of one whole registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {
    }
}
