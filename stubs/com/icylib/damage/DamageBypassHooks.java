// Stand-in for icylib's DamageBypassHooks (com.icylib.damage.DamageBypassHooks): whether a damage source skips
// armor or magic absorption. Asked through DamageSource.is, so the type's tags and any attacker-based answer
// the mod's DamageSourceBypassTagsMixin gives both count, plus rules other code registers.
package com.icylib.damage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;

public final class DamageBypassHooks {
    private static final List<Predicate<DamageSource>> ARMOR_RULES = new CopyOnWriteArrayList<>();
    private static final List<Predicate<DamageSource>> MAGIC_RULES = new CopyOnWriteArrayList<>();

    private DamageBypassHooks() {
    }

    public static void registerArmorBypass(Predicate<DamageSource> rule) {
        ARMOR_RULES.add(rule);
    }

    public static void registerMagicBypass(Predicate<DamageSource> rule) {
        MAGIC_RULES.add(rule);
    }

    public static boolean bypassArmor(DamageSource source) {
        if (source == null) return false;
        if (source.m_269533_(DamageTypeTags.f_268490_)) return true;
        for (Predicate<DamageSource> rule : ARMOR_RULES) if (rule.test(source)) return true;
        return false;
    }

    /** Skips the whole magic absorption: bypasses effects, or both resistance and enchantments. */
    public static boolean bypassMagic(DamageSource source) {
        if (source == null) return false;
        if (source.m_269533_(DamageTypeTags.f_268437_)) return true;
        if (source.m_269533_(DamageTypeTags.f_268630_) && source.m_269533_(DamageTypeTags.f_268413_)) return true;
        for (Predicate<DamageSource> rule : MAGIC_RULES) if (rule.test(source)) return true;
        return false;
    }
}
