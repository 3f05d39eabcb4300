/*
 * Exposes the player field of ItemCombinerMenu through a Mixin-generated getter, icy$getPlayer,
 * for code that cannot reach that field directly.
 */
package com.symetec.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ItemCombinerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemCombinerMenu.class)
public interface ItemCombinerMenuAccessor {
    @Accessor("player")
    Player icy$getPlayer();
}
