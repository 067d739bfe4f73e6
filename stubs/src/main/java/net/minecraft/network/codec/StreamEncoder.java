// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: writes a value to a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, V> {
    void encode(B buffer, V value);
}
