// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a vanilla packet; the stand-in prints what it sends.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
