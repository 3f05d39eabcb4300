// Stand-in for Curios' per-entity curios inventory (the real one lives in Curios' common.capability package):
// slot types by id, each with its own stacks and the stack last seen in each slot (not saved: empty again when a player
// joins again); where a slot's stack differs from the one seen, the old curio's onUnequip and the new one's onEquip are called.
package top.theillusivec4.curios.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.Curios;
import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosInventory implements ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public CuriosInventory(LivingEntity wearer) {
        this.wearer = wearer;
        syncSlotTypes();
    }

    /** Adds a handler for every registered slot type this inventory lacks, and grows handlers whose size rose. */
    public void syncSlotTypes() {
        for (Map.Entry<String, Integer> type : Curios.slotTypes().entrySet()) {
            StacksHandler h = (StacksHandler) curios.get(type.getKey());
            if (h == null) {
                curios.put(type.getKey(), new StacksHandler(type.getKey(), type.getValue()));
            } else if (h.stacks.length < type.getValue()) {
                h.grow(type.getValue());
            }
        }
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        syncSlotTypes();
        return Collections.unmodifiableMap(curios);
    }

    /** Calls onUnequip/onEquip for each slot whose stack is not the one last seen there (Curios does it every tick). */
    public void updateSeen() {
        for (ICurioStacksHandler h : curios.values()) for (int i = 0; i < h.getSlots(); i++) ((StacksHandler) h).update(i);
    }

    /** Forgets the stacks seen, as when a player leaves (joining again, the next update equips all it wears). */
    public void forgetSeen() {
        for (ICurioStacksHandler h : curios.values()) Arrays.fill(((StacksHandler) h).seen, ItemStack.f_41583_);
    }

    @Override
    public LivingEntity getWearer() {
        return wearer;
    }

    final class StacksHandler implements ICurioStacksHandler, IDynamicStackHandler {
        private final String identifier;
        private ItemStack[] stacks;
        private ItemStack[] seen;

        StacksHandler(String identifier, int size) {
            this.identifier = identifier;
            this.stacks = new ItemStack[0];
            this.seen = stacks;
            grow(size);
        }

        void grow(int size) {
            int old = stacks.length;
            stacks = Arrays.copyOf(stacks, size);
            seen = Arrays.copyOf(seen, size);
            for (int i = old; i < size; i++) stacks[i] = seen[i] = ItemStack.f_41583_;
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public String getIdentifier() {
            return identifier;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack == null ? ItemStack.f_41583_ : stack;
            update(slot);
        }

        void update(int slot) {
            ItemStack oldStack = seen[slot];
            ItemStack newStack = stacks[slot];
            seen[slot] = newStack;
            if (oldStack == newStack) return;
            SlotContext ctx = new SlotContext(identifier, wearer, slot, false, true);
            oldStack.getCapability(CuriosCapability.ITEM).ifPresent(c -> c.onUnequip(ctx, newStack));
            newStack.getCapability(CuriosCapability.ITEM).ifPresent(c -> c.onEquip(ctx, oldStack));
        }
    }
}
