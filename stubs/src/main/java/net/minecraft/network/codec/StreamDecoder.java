// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: reads a value from a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<B, V> {
    V decode(B buffer);
}
