// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a list of holders.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public class HolderSet<T> {
    private final List<Holder<T>> contents;

    protected HolderSet(List<? extends Holder<T>> contents) { this.contents = List.copyOf(contents); }

    public static <T> HolderSet<T> direct(List<? extends Holder<T>> contents) { return new HolderSet<>(contents); }

    public Stream<Holder<T>> stream() { return contents.stream(); }

    public int size() { return contents.size(); }

    /** A set under a tag name. */
    public static class Named<T> extends HolderSet<T> {
        public Named(List<? extends Holder<T>> contents) { super(contents); }
    }
}
