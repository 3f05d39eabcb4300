// Stand-in for icylib's DamageBypassHooks (com.icylib.damage.DamageBypassHooks): whether a damage source skips
// armor or magic absorption. A source skips armor when its type carries icylib's own `icy_lib:bypasses_armor`
// tag or answers the vanilla BYPASSES_ARMOR tag; it skips magic absorption when its type carries
// `icy_lib:bypasses_magic` or answers BYPASSES_EFFECTS, or both BYPASSES_RESISTANCE and BYPASSES_ENCHANTMENTS.
// The vanilla tags are asked through DamageSource.is, so the mod's DamageSourceBypassTagsMixin answers count.
package com.icylib.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

public final class DamageBypassHooks {
    public static final TagKey<DamageType> BYPASSES_ARMOR =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("icy_lib", "bypasses_armor"));
    public static final TagKey<DamageType> BYPASSES_MAGIC =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("icy_lib", "bypasses_magic"));

    private DamageBypassHooks() {
    }

    public static boolean bypassArmor(DamageSource source) {
        if (source == null) return false;
        return source.m_269415_().tags().contains(BYPASSES_ARMOR) || source.m_269533_(DamageTypeTags.f_268490_);
    }

    public static boolean bypassMagic(DamageSource source) {
        if (source == null) return false;
        return source.m_269415_().tags().contains(BYPASSES_MAGIC) || source.m_269533_(DamageTypeTags.f_268437_)
                || (source.m_269533_(DamageTypeTags.f_268630_) && source.m_269533_(DamageTypeTags.f_268413_));
    }
}
