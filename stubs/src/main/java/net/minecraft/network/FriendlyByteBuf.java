// Stand-in for net.minecraft.network.FriendlyByteBuf of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * A growable byte buffer with a read and a write position, in network byte order, with the
 * game's encodings (var-ints, UTF-8 strings, UUIDs, positions, NBT).
 */
public class FriendlyByteBuf {
    /**
     * Stores bytes in its own growable array; the game's class forwards everything to a Netty
     * ByteBuf given to its single constructor.
     */
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
        this(64);
    }

    public FriendlyByteBuf(int capacity) {
        this.data = new byte[Math.max(16, capacity)];
    }

    /** A buffer that reads these bytes. */
    public FriendlyByteBuf(byte[] bytes) {
        this.data = Arrays.copyOf(bytes, Math.max(16, bytes.length));
        this.writerIndex = bytes.length;
    }

    private void ensureWritable(int n) {
        if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
    }

    private void checkReadable(int n) {
        if (readerIndex + n > writerIndex)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public boolean isReadable() {
        return readableBytes() > 0;
    }

    public int readerIndex() {
        return readerIndex;
    }

    public int writerIndex() {
        return writerIndex;
    }

    /** The unread bytes. */
    public byte[] array() {
        // Returns a copy of only the unread bytes; in the game this is Netty's array(), the whole
        // backing array, uncopied.
        return Arrays.copyOfRange(data, readerIndex, writerIndex);
    }

    public FriendlyByteBuf writeByte(int value) {
        ensureWritable(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        checkReadable(1);
        return data[readerIndex++];
    }

    public short readUnsignedByte() {
        return (short) (readByte() & 0xFF);
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeShort(int value) {
        writeByte(value >> 8);
        return writeByte(value);
    }

    public short readShort() {
        return (short) ((readByte() & 0xFF) << 8 | (readByte() & 0xFF));
    }

    public FriendlyByteBuf writeInt(int value) {
        writeShort(value >> 16);
        return writeShort(value);
    }

    public int readInt() {
        return (readShort() & 0xFFFF) << 16 | (readShort() & 0xFFFF);
    }

    public FriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public FriendlyByteBuf readBytes(byte[] target) {
        checkReadable(target.length);
        System.arraycopy(data, readerIndex, target, 0, target.length);
        readerIndex += target.length;
        return this;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) == 128);
        return value;
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & -128L) != 0L) {
            writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    public long readVarLong() {
        long value = 0L;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
            if (shift > 70) throw new RuntimeException("VarLong too big");
        } while ((b & 128) == 128);
        return value;
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, 32767);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        // The game throws Netty's EncoderException here, not IllegalArgumentException.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    public String readUtf() {
        return readUtf(32767);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        // The game allows the same byte count (three bytes per allowed character) but throws
        // DecoderException, and after decoding it also rejects a string longer than maxLength
        // characters; this stub throws IllegalStateException, lets a negative length fail as
        // NegativeArraySizeException, and never checks the decoded length.
        if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed");
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    public byte[] readByteArray() {
        return readByteArray(readableBytes());
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        // The game throws DecoderException here, not IllegalStateException.
        if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        return writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(32767));
    }

    public <T extends Enum<T>> FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    /** Writes a compound tag (or the empty marker for null) in the game's binary NBT form. */
    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        if (tag == null) return writeByte(Tag.TAG_END);
        writeByte(tag.getId());
        writeTagPayload(tag);
        return this;
    }

    @Nullable
    public CompoundTag readNbt() {
        Tag tag = readAnyNbt();
        // Any other root, such as a list or a number, comes back as null here; the game's readNbt
        // throws a DecoderException for a non-compound root and also limits reading to a
        // 2097152-byte quota and a nesting depth of 512, neither of which this stub enforces.
        return tag instanceof CompoundTag compound ? compound : null;
    }

    @Nullable
    private Tag readAnyNbt() {
        byte type = readByte();
        return type == Tag.TAG_END ? null : readTagPayload(type);
    }

    private void writeJavaUtf(String s) {
        // Writes standard UTF-8 after a 16-bit length that keeps only the low bits; the game
        // writes NBT strings with DataOutput.writeUTF, whose modified UTF-8 encodes NUL and
        // characters outside the Basic Multilingual Plane differently, and readJavaUtf likewise
        // decodes plain UTF-8.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeShort(bytes.length);
        writeBytes(bytes);
    }

    private String readJavaUtf() {
        byte[] bytes = new byte[readShort() & 0xFFFF];
        readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void writeTagPayload(Tag tag) {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> writeByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_SHORT -> writeShort(((NumericTag) tag).getAsShort());
            case Tag.TAG_INT -> writeInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG -> writeLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> writeFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> writeDouble(((NumericTag) tag).getAsDouble());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] a = ((ByteArrayTag) tag).getAsArray();
                writeInt(a.length);
                writeBytes(a);
            }
            case Tag.TAG_STRING -> writeJavaUtf(tag.getAsString());
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                writeByte(list.isEmpty() ? Tag.TAG_END : list.getElementType());
                writeInt(list.size());
                for (Tag t : list) writeTagPayload(t);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.getAllKeys()) {
                    Tag t = compound.get(key);
                    writeByte(t.getId());
                    writeJavaUtf(key);
                    writeTagPayload(t);
                }
                writeByte(Tag.TAG_END);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) tag).getAsArray();
                writeInt(a.length);
                for (int v : a) writeInt(v);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = ((LongArrayTag) tag).getAsArray();
                writeInt(a.length);
                for (long v : a) writeLong(v);
            }
            default -> {
            }
        }
    }

    private Tag readTagPayload(byte type) {
        switch (type) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(readByte());
            case Tag.TAG_SHORT:
                return ShortTag.valueOf(readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[readInt()];
                readBytes(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_STRING:
                return StringTag.valueOf(readJavaUtf());
            case Tag.TAG_LIST: {
                byte elementType = readByte();
                int size = readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readTagPayload(elementType));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte t;
                while ((t = readByte()) != Tag.TAG_END) {
                    String key = readJavaUtf();
                    compound.put(key, readTagPayload(t));
                }
                return compound;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[readInt()];
                for (int i = 0; i < a.length; i++) a[i] = readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[readInt()];
                for (int i = 0; i < a.length; i++) a[i] = readLong();
                return new LongArrayTag(a);
            }
            default:
                throw new IllegalStateException("Unknown NBT tag type " + type);
        }
    }
}
