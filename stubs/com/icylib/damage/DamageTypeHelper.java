// Stand-in for icylib's DamageTypeHelper (com.icylib.damage.DamageTypeHelper): classifies a damage source by its
// damage type's id and the type's own tags (never through DamageSource.is, which the mod's mixin hooks),
// and makes sources of a given damage type.
package com.icylib.damage;

import java.util.Set;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;

public final class DamageTypeHelper {
    private static final TagKey<DamageType> FORGE_IS_MAGIC =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("forge", "is_magic"));
    private static final TagKey<DamageType> IS_FREEZING =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "is_freezing"));
    private static final TagKey<DamageType> IS_LIGHTNING =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "is_lightning"));

    private static final Set<String> FIRE_IDS = Set.of("minecraft:in_fire", "minecraft:on_fire", "minecraft:lava",
            "minecraft:hot_floor", "minecraft:fireball", "minecraft:unattributed_fireball");
    private static final Set<String> MAGIC_IDS = Set.of("minecraft:magic", "minecraft:indirect_magic",
            "minecraft:sonic_boom", "minecraft:dragon_breath", "minecraft:wither", "minecraft:wither_skull");
    private static final Set<String> ELEMENTAL_IDS = Set.of("minecraft:freeze", "minecraft:lightning_bolt");
    private static final Set<String> PHYSICAL_IDS = Set.of("minecraft:generic", "minecraft:player_attack",
            "minecraft:mob_attack", "minecraft:mob_attack_no_aggro", "minecraft:arrow", "minecraft:trident",
            "minecraft:mob_projectile", "minecraft:thrown", "minecraft:sting", "minecraft:fall",
            "minecraft:falling_block", "minecraft:falling_anvil", "minecraft:falling_stalactite",
            "minecraft:stalagmite", "minecraft:cactus", "minecraft:sweet_berry_bush", "minecraft:fly_into_wall",
            "minecraft:cramming", "minecraft:explosion", "minecraft:player_explosion", "minecraft:thorns");

    private DamageTypeHelper() {
    }

    private static String id(DamageSource source) {
        return source.m_269415_().id().toString();
    }

    private static boolean has(DamageSource source, TagKey<DamageType> tag) {
        return source.m_269415_().tags().contains(tag);
    }

    public static boolean isFireDamage(DamageSource source) {
        return source != null && (has(source, DamageTypeTags.IS_FIRE) || FIRE_IDS.contains(id(source)));
    }

    public static boolean isMagicDamage(DamageSource source) {
        return source != null && (has(source, FORGE_IS_MAGIC) || MAGIC_IDS.contains(id(source)));
    }

    /** Fire, frost and lightning damage, and anything icylib tags elemental. */
    public static boolean isElementalDamage(DamageSource source) {
        return source != null && (isFireDamage(source) || has(source, IcyDamageTypes.IS_ELEMENTAL)
                || has(source, IS_FREEZING) || has(source, IS_LIGHTNING) || ELEMENTAL_IDS.contains(id(source)));
    }

    /** Hits, projectiles, falls, crushing and blasts that are neither magic nor elemental. */
    public static boolean isPhysicalDamage(DamageSource source) {
        if (source == null || isMagicDamage(source) || isElementalDamage(source)) return false;
        return PHYSICAL_IDS.contains(id(source)) || has(source, DamageTypeTags.IS_PROJECTILE)
                || has(source, DamageTypeTags.IS_FALL) || has(source, DamageTypeTags.IS_EXPLOSION);
    }

    /** A source of the given type caused (and dealt directly) by the entity; the type is taken from the entity's
     *  level registry, else from the host's damage-type table (and then added to that registry). */
    public static DamageSource createDamageSource(Entity entity, ResourceKey<DamageType> key) {
        ResourceLocation id = key.location();
        DamageType type = null;
        Registry<DamageType> registry = null;
        if (entity != null && entity.m_9236_() != null) {
            registry = entity.m_9236_().m_9598_().<DamageType>registry(Registries.f_268580_).orElse(null);
            if (registry != null) type = registry.get(id);
        }
        if (type == null) {
            type = DamageTypes.ALL.get(id);
            if (type == null) throw new IllegalArgumentException("Unknown damage type " + id);
            if (registry instanceof MappedRegistry<DamageType> mapped) {
                synchronized (mapped) {
                    if (!mapped.containsKey(id)) mapped.register(id, type);
                }
            }
        }
        return new DamageSource(type, entity, entity);
    }
}
