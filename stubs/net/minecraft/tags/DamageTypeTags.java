// Stand-in for Minecraft's DamageTypeTags (net.minecraft.tags.DamageTypeTags): the damage-type tag keys used.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    private static TagKey<DamageType> create(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(name));
    }

    public static final TagKey<DamageType> f_268490_ = create("bypasses_armor"); // BYPASSES_ARMOR
    public static final TagKey<DamageType> f_268437_ = create("bypasses_effects"); // BYPASSES_EFFECTS
    public static final TagKey<DamageType> f_268630_ = create("bypasses_resistance"); // BYPASSES_RESISTANCE
    public static final TagKey<DamageType> f_268413_ = create("bypasses_enchantments"); // BYPASSES_ENCHANTMENTS
    // host-side tags (the damage pipeline and classifiers may ask them)
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    public static final TagKey<DamageType> IS_FIRE = create("is_fire");
    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion");
    public static final TagKey<DamageType> IS_FALL = create("is_fall");
}
