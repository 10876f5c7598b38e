// Stand-in for Minecraft's RegistryFriendlyByteBuf (not the real code): a growable big-endian byte buffer.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RegistryFriendlyByteBuf {
    private byte[] data;
    private int writer, reader;

    public RegistryFriendlyByteBuf() {
        data = new byte[64];
    }

    public RegistryFriendlyByteBuf(byte[] bytes) {
        data = bytes.clone();
        writer = bytes.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, writer);
    }

    public int readableBytes() {
        return writer - reader;
    }

    public RegistryFriendlyByteBuf writeByte(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (reader >= writer) throw new IndexOutOfBoundsException("No bytes left to read");
        return data[reader++];
    }

    public short readUnsignedByte() {
        return (short) (readByte() & 0xFF);
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean b) {
        return writeByte(b ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public RegistryFriendlyByteBuf writeLong(long v) {
        for (int i = 56; i >= 0; i -= 8) writeByte((int) (v >>> i));
        return this;
    }

    public long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) v = v << 8 | readUnsignedByte();
        return v;
    }

    public RegistryFriendlyByteBuf writeInt(int v) {
        for (int i = 24; i >= 0; i -= 8) writeByte(v >>> i);
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = v << 8 | readUnsignedByte();
        return v;
    }

    public RegistryFriendlyByteBuf writeFloat(float v) {
        return writeInt(Float.floatToIntBits(v));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public RegistryFriendlyByteBuf writeDouble(double v) {
        return writeLong(Double.doubleToLongBits(v));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public RegistryFriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /**
     * Only the character count is checked, and the check throws IllegalStateException, where
     * Minecraft throws EncoderException and also caps the encoded byte length.
     */
    public RegistryFriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalStateException("String too big (" + s.length() + " > " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    /**
     * Failures here throw IllegalStateException, where Minecraft throws DecoderException.
     */
    public String readUtf(int maxLength) {
        int n = readVarInt();
        if (n < 0 || n > readableBytes()) throw new IllegalStateException("Bad string length " + n);
        String s = new String(data, reader, n, StandardCharsets.UTF_8);
        reader += n;
        if (s.length() > maxLength) throw new IllegalStateException("String too big (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
