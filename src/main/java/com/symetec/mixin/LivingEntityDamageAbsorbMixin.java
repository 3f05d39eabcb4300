/*
 * Changes how LivingEntity reduces incoming damage. When DamageBypassHooks says a source bypasses
 * armor or magic, the matching absorb step returns the incoming amount untouched. Otherwise,
 * inside the armor step, the armor value it reads is cut by VoyageStarEventHandler's penetration
 * ratio.
 */
package com.symetec.mixin;

import com.symetec.event.VoyageStarEventHandler;
import com.icylib.damage.DamageBypassHooks;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityDamageAbsorbMixin {
    @Inject(method = "getDamageAfterArmorAbsorb", at = @At("HEAD"), cancellable = true)
    private void icy$bypassArmorAbsorb(DamageSource source, float amount, CallbackInfoReturnable<Float> cir) {
        if (DamageBypassHooks.bypassArmor(source)) {
            // Returning the amount unchanged skips the whole armor calculation, so the armor-value
            // redirect below never runs for this source.
            cir.setReturnValue(amount);
        }
    }

    @Inject(method = "getDamageAfterMagicAbsorb", at = @At("HEAD"), cancellable = true)
    private void icy$bypassMagicAbsorb(DamageSource source, float amount, CallbackInfoReturnable<Float> cir) {
        if (DamageBypassHooks.bypassMagic(source)) {
            cir.setReturnValue(amount);
        }
    }

    /**
     * Replaces the armor read inside getDamageAfterArmorAbsorb; the extra parameters are the
     * target method's own arguments, captured so the ratio can depend on the source.
     */
    @Redirect(
        method = "getDamageAfterArmorAbsorb",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;getArmorValue()I")
    )
    private int icy$voyageStarArmorPen(LivingEntity target, DamageSource source, float amount) {
        int armor = target.m_21230_();
        float pen = VoyageStarEventHandler.getArmorPenRatio(target, source);
        // A zero or negative ratio leaves the armor value as read.
        if (pen <= 0.0F) {
            return armor;
        }
        // For example, armor 20 with pen 0.25 gives round(15.0) = 15; a ratio above 1 makes the
        // product negative, and max turns that into 0.
        return Math.max(0, Math.round(armor * (1.0F - pen)));
    }
}
