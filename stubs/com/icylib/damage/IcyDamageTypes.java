// Stand-in for icylib's IcyDamageTypes (com.icylib.damage.IcyDamageTypes): icylib's damage type keys,
// each defined with its tags in the host's damage-type table (DamageTypes.ALL).
package com.icylib.damage;

import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class IcyDamageTypes {
    public static final String NAMESPACE = "icy_lib";
    /** icylib's own tag for elemental damage (fire, frost, lightning...). */
    public static final TagKey<DamageType> IS_ELEMENTAL =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(NAMESPACE, "is_elemental"));

    public static final ResourceKey<DamageType> FIRE = define("fire", Set.of(DamageTypeTags.IS_FIRE, IS_ELEMENTAL));

    private IcyDamageTypes() {
    }

    private static ResourceKey<DamageType> define(String path, Set<TagKey<DamageType>> tags) {
        ResourceLocation id = new ResourceLocation(NAMESPACE, path);
        synchronized (DamageTypes.ALL) {
            if (!DamageTypes.ALL.containsKey(id)) DamageTypes.register(NAMESPACE, path, tags);
        }
        return ResourceKey.m_135785_(Registries.f_268580_, id);
    }

    /** Host: makes sure icylib's damage types are defined (class init does it). */
    public static void bootstrap() {
    }
}
