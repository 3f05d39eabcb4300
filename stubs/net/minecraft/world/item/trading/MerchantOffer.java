// Stand-in for Minecraft's MerchantOffer: one trade of a villager.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's, uses never change and there is no demand, special price or adjusted first
 * cost.
 */
public class MerchantOffer {
    private final ItemStack baseCostA, costB, result;
    private final int uses, maxUses, xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack m_45352_() { return baseCostA; } // getBaseCostA

    public ItemStack m_45364_() { return costB; } // getCostB

    public ItemStack m_45368_() { return result; } // getResult

    public int m_45371_() { return uses; } // getUses

    public int m_45373_() { return maxUses; } // getMaxUses

    public int m_45379_() { return xp; } // getXp

}
