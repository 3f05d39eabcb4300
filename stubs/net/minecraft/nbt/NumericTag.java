// Stand-in for Minecraft's numeric NBT tags (ByteTag, IntTag, LongTag, FloatTag, DoubleTag) folded into one class.
package net.minecraft.nbt;

import java.util.Objects;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    private NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    public static NumericTag ofByte(byte v) { return new NumericTag(TAG_BYTE, v); }
    public static NumericTag ofInt(int v) { return new NumericTag(TAG_INT, v); }
    public static NumericTag ofLong(long v) { return new NumericTag(TAG_LONG, v); }
    public static NumericTag ofFloat(float v) { return new NumericTag(TAG_FLOAT, v); }
    public static NumericTag ofDouble(double v) { return new NumericTag(TAG_DOUBLE, v); }

    public byte getAsByte() { return value.byteValue(); }
    /**
     * Truncates toward zero, so a float of -1.5 gives -1 here, whereas Minecraft's FloatTag and
     * DoubleTag floor it and give -2.
     */
    public int getAsInt() { return value.intValue(); }
    public long getAsLong() { return value.longValue(); }
    public float getAsFloat() { return value.floatValue(); }
    public double getAsDouble() { return value.doubleValue(); }

    @Override public byte getId() { return id; }
    @Override public Tag copy() { return this; } // immutable
    @Override public String getAsString() { return value.toString(); }
    @Override public String toString() { return getAsString(); }

    @Override public boolean equals(Object o) {
        return o instanceof NumericTag t && t.id == id && t.value.equals(value);
    }
    @Override public int hashCode() { return Objects.hash(id, value); }
}
