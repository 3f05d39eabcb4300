// Stand-in for Minecraft's CompoundTag (net.minecraft.nbt.CompoundTag): a string-keyed map of tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order in this stub, while Minecraft's CompoundTag stores them in a
     * HashMap, whose iteration order does not follow insertion.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public boolean m_128441_(String key) { return tags.containsKey(key); } // contains

    public boolean m_128425_(String key, int type) { // contains(key, type); 99 = any number
        Tag t = tags.get(key);
        if (t == null) return false;
        if (t.getId() == type) return true;
        return type == TAG_ANY_NUMERIC && t instanceof NumericTag;
    }

    public Set<String> m_128431_() { return tags.keySet(); } // getAllKeys

    @Nullable
    public Tag m_128365_(String key, Tag value) { // put
        // This stub throws NullPointerException for a null value, whereas Minecraft's CompoundTag
        // throws IllegalArgumentException with this message.
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void m_128379_(String key, boolean v) { tags.put(key, NumericTag.ofByte((byte) (v ? 1 : 0))); } // putBoolean
    public void m_128350_(String key, float v) { tags.put(key, NumericTag.ofFloat(v)); } // putFloat
    public void m_128405_(String key, int v) { tags.put(key, NumericTag.ofInt(v)); } // putInt
    public void m_128356_(String key, long v) { tags.put(key, NumericTag.ofLong(v)); } // putLong
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); } // putString
    public void m_128473_(String key) { tags.remove(key); } // remove

    @Nullable public Tag get(String key) { return tags.get(key); }

    private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }

    public boolean m_128471_(String key) { NumericTag n = num(key); return n != null && n.getAsByte() != 0; } // getBoolean
    public float m_128457_(String key) { NumericTag n = num(key); return n == null ? 0F : n.getAsFloat(); } // getFloat
    public int m_128451_(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsInt(); } // getInt
    public long m_128454_(String key) { NumericTag n = num(key); return n == null ? 0L : n.getAsLong(); } // getLong
    public double getDouble(String key) { NumericTag n = num(key); return n == null ? 0D : n.getAsDouble(); }

    public String m_128461_(String key) { // getString
        Tag t = tags.get(key);
        return t != null && t.getId() == TAG_STRING ? t.getAsString() : "";
    }

    public CompoundTag m_128469_(String key) { // getCompound (a fresh, unattached tag if absent)
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int type) { // getList (a fresh, unattached list if absent or of another type)
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    public boolean isEmpty() { return tags.isEmpty(); }
    public int size() { return tags.size(); }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v.copy()));
        return out;
    }

    /**
     * Gives Java map text such as {a=1} in this stub, not the SNBT form such as {a:1b} that
     * Minecraft's CompoundTag prints.
     */
    @Override public String getAsString() { return tags.toString(); }
    @Override public String toString() { return getAsString(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
