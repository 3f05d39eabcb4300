// Stand-in for Minecraft's damage types (data-driven in the game): the kinds the mod and host use,
// each with the vanilla tags it carries, registered under Registries.DAMAGE_TYPE.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public class DamageTypes {
    /**
     * Filled as each constant below registers, in declaration order. Minecraft's DamageTypes holds
     * only ResourceKeys, with the types and their tags loaded from data.
     */
    public static final Map<ResourceLocation, DamageType> ALL = new LinkedHashMap<>();

    public static final DamageType GENERIC = register("minecraft", "generic", Set.of());
    public static final DamageType MAGIC = register("minecraft", "magic", Set.of(DamageTypeTags.f_268490_));
    public static final DamageType INDIRECT_MAGIC = register("minecraft", "indirect_magic", Set.of(DamageTypeTags.f_268490_));
    public static final DamageType STARVE = register("minecraft", "starve",
            Set.of(DamageTypeTags.f_268490_, DamageTypeTags.f_268437_));
    public static final DamageType PLAYER_ATTACK = register("minecraft", "player_attack", Set.of());
    public static final DamageType MOB_ATTACK = register("minecraft", "mob_attack", Set.of());
    public static final DamageType ON_FIRE = register("minecraft", "on_fire", Set.of(DamageTypeTags.f_268490_, DamageTypeTags.IS_FIRE));
    public static final DamageType FALL = register("minecraft", "fall", Set.of(DamageTypeTags.f_268490_, DamageTypeTags.IS_FALL));
    public static final DamageType OUT_OF_WORLD = register("minecraft", "out_of_world",
            Set.of(DamageTypeTags.f_268490_, DamageTypeTags.f_268437_, DamageTypeTags.f_268630_, DamageTypeTags.f_268413_,
                    DamageTypeTags.BYPASSES_INVULNERABILITY));

    public static DamageType register(String namespace, String path, Set<TagKey<DamageType>> tags) {
        DamageType type = new DamageType(new ResourceLocation(namespace, path), tags);
        ALL.put(type.id(), type);
        return type;
    }
}
