// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: posted on each mod bus after registration; work enqueued here runs on the main thread after
// every mod has handled the event.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> { runnable.run(); done.complete(null); });
        return done;
    }

    /** Runs the enqueued work in order. */
    public void runEnqueuedWork() { work.forEach(Runnable::run); }
}
