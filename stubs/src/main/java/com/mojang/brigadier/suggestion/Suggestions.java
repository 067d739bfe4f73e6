// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): a list of completions for the last word typed.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final int start;
    private final List<String> list;

    /** {@code start}: where in the input the completed word begins (the suggestions replace from there). */
    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(0, List.of()));
    }

    public int getStart() { return start; }
    public List<String> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    @Override
    public String toString() {
        return "Suggestions" + list + "@" + start;
    }
}
