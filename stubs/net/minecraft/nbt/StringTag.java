// Stand-in for Minecraft's StringTag (net.minecraft.nbt.StringTag): only what the mod and host call.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag m_129297_(String value) { // valueOf
        if (value == null) throw new NullPointerException("Null string not allowed");
        return new StringTag(value);
    }

    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; } // immutable
    @Override public String getAsString() { return value; }
    /**
     * Wraps the value in double quotes without escaping, unlike Minecraft, which escapes quotes
     * and backslashes.
     */
    @Override public String toString() { return '"' + value + '"'; }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
