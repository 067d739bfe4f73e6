// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: what a payload handler is given: the player and the thread to work on.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the work on the receiving side's main thread. */
    CompletableFuture<Void> enqueueWork(Runnable work);

    /** The sending player on the server, the local player on the client. */
    Player player();
}
