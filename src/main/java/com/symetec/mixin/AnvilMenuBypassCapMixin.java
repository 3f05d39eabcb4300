/*
 * Lifts limits in the anvil menu's createResult while WorldDevourerConfig.ANVIL_BYPASS_ENCHANT_CAP
 * is on, the menu has a player, and m_41619_ is false on what
 * WorldDevourerEventHandler.findContract returns for that player. Under those conditions, every
 * getMaxLevel read there yields Integer.MAX_VALUE and every cost of 40 or more is stored as 39.
 * Otherwise both redirected calls pass through unchanged.
 */
package com.symetec.mixin;

import com.symetec.config.WorldDevourerConfig;
import com.symetec.event.WorldDevourerEventHandler;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** 索取1补充：佩戴世界之喰煞契约时，铁砧合并附魔不受等级上限限制，40级及以上的费用按39级收取。 */
@Mixin(AnvilMenu.class)
public abstract class AnvilMenuBypassCapMixin {
    @Redirect(
        method = "createResult",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/enchantment/Enchantment;getMaxLevel()I")
    )
    private int icy$worldDevourerEnchantCap(Enchantment enchantment) {
        // The player comes through the ItemCombinerMenuAccessor cast, and a null player keeps the
        // enchantment's own cap.
        Player player = ((ItemCombinerMenuAccessor) (Object) this).icy$getPlayer();
        if (WorldDevourerConfig.ANVIL_BYPASS_ENCHANT_CAP && player != null
                && !WorldDevourerEventHandler.findContract(player).m_41619_()) {
            // No int is larger, so any level checked against this value counts as within the cap.
            return Integer.MAX_VALUE;
        }
        return enchantment.m_6586_();
    }

    @Redirect(
        method = "createResult",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/DataSlot;set(I)V")
    )
    private void icy$worldDevourerCostCap(DataSlot cost, int value) {
        // Reads the player again, as the cap redirect does, because each redirect checks the
        // conditions on its own.
        Player player = ((ItemCombinerMenuAccessor) (Object) this).icy$getPlayer();
        if (value >= 40 && WorldDevourerConfig.ANVIL_BYPASS_ENCHANT_CAP && player != null
                && !WorldDevourerEventHandler.findContract(player).m_41619_()) {
            // For example, a cost of 52 is stored as 39, while a cost of 39 or less passes through
            // untouched.
            value = 39;
        }
        cost.m_6422_(value);
    }
}
