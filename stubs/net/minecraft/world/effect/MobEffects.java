// Stand-in for Minecraft's MobEffects: the vanilla effects the mod names, registered under their ids.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    public static final MobEffect f_19596_ = register("speed", MobEffectCategory.BENEFICIAL); // MOVEMENT_SPEED
    public static final MobEffect f_19597_ = register("slowness", MobEffectCategory.HARMFUL); // MOVEMENT_SLOWDOWN
    public static final MobEffect f_19598_ = register("haste", MobEffectCategory.BENEFICIAL); // DIG_SPEED
    public static final MobEffect f_19599_ = register("mining_fatigue", MobEffectCategory.HARMFUL); // DIG_SLOWDOWN
    public static final MobEffect f_19600_ = register("strength", MobEffectCategory.BENEFICIAL); // DAMAGE_BOOST
    public static final MobEffect f_19601_ = register("instant_health", MobEffectCategory.BENEFICIAL); // HEAL
    public static final MobEffect f_19602_ = register("instant_damage", MobEffectCategory.HARMFUL); // HARM
    public static final MobEffect f_19603_ = register("jump_boost", MobEffectCategory.BENEFICIAL); // JUMP
    public static final MobEffect f_19606_ = register("resistance", MobEffectCategory.BENEFICIAL); // DAMAGE_RESISTANCE
    public static final MobEffect f_19612_ = register("hunger", MobEffectCategory.HARMFUL); // HUNGER
    public static final MobEffect f_19613_ = register("weakness", MobEffectCategory.HARMFUL); // WEAKNESS
    public static final MobEffect f_19618_ = register("saturation", MobEffectCategory.BENEFICIAL); // SATURATION
    public static final MobEffect f_19619_ = register("glowing", MobEffectCategory.NEUTRAL); // GLOWING
    public static final MobEffect POISON = register("poison", MobEffectCategory.HARMFUL);
    public static final MobEffect REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL);

    private static MobEffect register(String name, MobEffectCategory category) {
        // Each color here comes from the effect name's hash cut to 24 bits, unlike Minecraft,
        // where every vanilla effect has its own fixed color.
        MobEffect effect = new MobEffect(category, name.hashCode() & 0xFFFFFF);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", name), effect);
        return effect;
    }
}
