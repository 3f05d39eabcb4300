// Stand-in for Minecraft's AnvilMenu: a player's anvil. Host rule (the plain vanilla rules the mod changes): each
// enchantment of the right input joins the left one's (equal levels give one level more, else the higher), capped at
// the enchantment's max level; the cost is both inputs' prior-work penalty ("RepairCost") plus each resulting level
// taken from the right input; a cost of 40 or more is refused ("Too Expensive") outside creative.
package net.minecraft.world.inventory;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public class AnvilMenu extends ItemCombinerMenu {
    private final ItemStack[] inputs = {ItemStack.f_41583_, ItemStack.f_41583_};
    private ItemStack result = ItemStack.f_41583_;
    private final DataSlot cost = new DataSlot();

    public AnvilMenu(Player player) { super(player); }

    /** Host: the player puts a stack in input 0 (left) or 1 (right); the result is computed again. */
    public void setInput(int slot, ItemStack stack) {
        inputs[slot] = stack;
        m_6640_();
    }

    public ItemStack getResult() { return result; }

    public int getCost() { return cost.m_6501_(); }

    public void m_6640_() { // createResult
        ItemStack left = inputs[0], right = inputs[1];
        cost.m_6422_(1);
        if (left.m_41619_() || right.m_41619_()) {
            result = ItemStack.f_41583_;
            cost.m_6422_(0);
            return;
        }
        ItemStack out = left.m_41777_();
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(out);
        int price = priorWork(left) + priorWork(right);
        for (Map.Entry<Enchantment, Integer> e : EnchantmentHelper.m_44831_(right).entrySet()) {
            Enchantment enchantment = e.getKey();
            int have = enchantments.getOrDefault(enchantment, 0);
            int level = have == e.getValue() ? have + 1 : Math.max(have, e.getValue());
            if (level > enchantment.m_6586_()) level = enchantment.m_6586_(); // getMaxLevel
            enchantments.put(enchantment, level);
            price += level;
        }
        EnchantmentHelper.m_44865_(enchantments, out);
        cost.m_6422_(price);
        if (cost.m_6501_() >= 40 && !f_39771_.m_150110_().instabuild) out = ItemStack.f_41583_;
        result = out;
    }

    /** Host: the player takes the result and pays the cost in levels (creative pays nothing); empty when refused. */
    public ItemStack take() {
        boolean creative = f_39771_.m_150110_().instabuild;
        if (result.m_41619_() || !creative && f_39771_.experienceLevel < cost.m_6501_()) return ItemStack.f_41583_;
        if (!creative) f_39771_.experienceLevel -= cost.m_6501_();
        ItemStack out = result;
        inputs[0] = inputs[1] = ItemStack.f_41583_;
        m_6640_();
        return out;
    }

    private static int priorWork(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_("RepairCost") : 0;
    }
}
