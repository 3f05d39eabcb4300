// Stand-in for Minecraft's ListTag (net.minecraft.nbt.ListTag): a list of tags of one element type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte elementType = 0; // 0 = not yet known (empty list)

    public byte getElementType() { return elementType; }

    private void checkType(Tag tag) {
        if (tag == null) throw new NullPointerException("null tag in ListTag");
        if (elementType != 0 && tag.getId() != elementType)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId()
                    + " to list of " + elementType);
        elementType = tag.getId();
    }

    @Override public Tag get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }

    @Override public Tag set(int i, Tag tag) {
        if (items.size() == 1 && i == 0) elementType = 0;
        checkType(tag);
        return items.set(i, tag);
    }

    @Override public void add(int i, Tag tag) { checkType(tag); items.add(i, tag); }

    @Override public Tag remove(int i) {
        Tag t = items.remove(i);
        if (items.isEmpty()) elementType = 0;
        return t;
    }

    public CompoundTag m_128728_(int i) { // getCompound
        if (i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    public String m_128778_(int i) { // getString
        if (i >= 0 && i < items.size() && items.get(i).getId() == TAG_STRING) return items.get(i).getAsString();
        return "";
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : items) out.add(t.copy());
        return out;
    }

    /**
     * Gives Java list text such as [1, 2] in this stub, while Minecraft's ListTag prints SNBT.
     */
    @Override public String getAsString() { return items.toString(); }
    @Override public String toString() { return getAsString(); }
}
