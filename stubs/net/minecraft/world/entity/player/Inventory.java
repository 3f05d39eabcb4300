// Stand-in for Minecraft's player Inventory: 36 main slots; armor and offhand live on the entity.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_); // items
    public int selected;

    public int m_6643_() { return f_35974_.size(); } // getContainerSize

    public ItemStack m_8020_(int slot) { return f_35974_.get(slot); } // getItem

    public void m_6836_(int slot, ItemStack stack) { f_35974_.set(slot, stack); } // setItem

    /** Puts the stack in the first empty slot; false when full. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) { f_35974_.set(i, stack); return true; }
        }
        return false;
    }
}
