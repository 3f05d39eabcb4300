// Stand-in for Curios' ICurio (top.theillusivec4.curios.api.type.capability.ICurio): hooks of a wearable item.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

/**
 * Wearable-item hooks; defaults allow equipping and unequipping, refuse equipping from use, and
 * otherwise do nothing.
 */
public interface ICurio {
    default ItemStack getStack() {
        return ItemStack.f_41583_;
    }

    default boolean canEquip(SlotContext slotContext) {
        return true;
    }

    default boolean canEquipFromUse(SlotContext slotContext) {
        return false;
    }

    default boolean canUnequip(SlotContext slotContext) {
        return true;
    }

    default void onEquip(SlotContext slotContext, ItemStack prevStack) {
    }

    default void onUnequip(SlotContext slotContext, ItemStack newStack) {
    }

    default void curioTick(SlotContext slotContext) {
    }
}
