// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: shared helpers (the background worker pool).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    public static ExecutorService backgroundExecutor() { return BACKGROUND; }

    private Util() {}
}
