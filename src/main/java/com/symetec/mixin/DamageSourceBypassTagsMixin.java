/*
 * Makes certain tag checks on a DamageSource answer true depending on the attacker, as judged by
 * WorldDevourerEventHandler, by hooking the start of DamageSource.is(TagKey). One tag is forced
 * true only by attackerHasDementor, and three others by either attackerHasDispell or
 * attackerHasDementor. When no condition holds, the original lookup runs unchanged.
 */
package com.symetec.mixin;

import com.symetec.event.WorldDevourerEventHandler;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DamageSource.class)
public abstract class DamageSourceBypassTagsMixin {
    @Inject(method = "is(Lnet/minecraft/tags/TagKey;)Z", at = @At("HEAD"), cancellable = true)
    private void icy$contractBypassDamageTags(TagKey<DamageType> tag, CallbackInfoReturnable<Boolean> cir) {
        // The double cast is needed because the mixin class is not statically typed as a
        // DamageSource.
        DamageSource self = (DamageSource) (Object) this;
        // Tags are compared by reference identity, so this relies on the same constant instances
        // being passed in.
        if (tag == DamageTypeTags.f_268490_) {
            if (WorldDevourerEventHandler.attackerHasDementor(self)) {
                // Because the injection is cancellable, setReturnValue skips the original method;
                // only true is ever forced, so a tag is never made false here.
                cir.setReturnValue(true);
            }
        } else if ((tag == DamageTypeTags.f_268437_ || tag == DamageTypeTags.f_268630_ || tag == DamageTypeTags.f_268413_)
                && (WorldDevourerEventHandler.attackerHasDispell(self) || WorldDevourerEventHandler.attackerHasDementor(self))) {
            cir.setReturnValue(true);
        }
    }
}
