// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a netty byte buffer with the game's helpers
// (length-prefixed UTF-8 strings, packed block positions).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

/**
 * Wraps a netty ByteBuf where the game's class extends it, so only the reads and writes listed
 * here exist.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public ByteBuf unwrap() { return source; }

    public FriendlyByteBuf writeUtf(String value) { return writeUtf(value, 32767); }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The length prefix is a four-byte int in this stub; the game writes a VarInt.
        source.writeInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() { return readUtf(32767); }

    public String readUtf(int maxLength) {
        int length = source.readInt();
        if (length < 0 || length > maxLength * 3) throw new IllegalArgumentException("Received string length " + length + " is not within 0.." + maxLength * 3);
        String value = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) throw new IllegalArgumentException("Received string is longer than " + maxLength);
        return value;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        // Writes three ints, where the game packs the position into one long.
        source.writeInt(pos.getX()).writeInt(pos.getY()).writeInt(pos.getZ());
        return this;
    }

    public BlockPos readBlockPos() { return new BlockPos(source.readInt(), source.readInt(), source.readInt()); }

    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeLong(long value) { source.writeLong(value); return this; }

    public long readLong() { return source.readLong(); }

    public FriendlyByteBuf writeInt(int value) { source.writeInt(value); return this; }

    public int readInt() { return source.readInt(); }

    public int readableBytes() { return source.readableBytes(); }
}
