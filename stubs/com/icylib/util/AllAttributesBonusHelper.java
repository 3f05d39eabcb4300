// Stand-in for icylib's AllAttributesBonusHelper (com.icylib.util.AllAttributesBonusHelper): an "all attributes"
// bonus = one MULTIPLY_TOTAL modifier of the given amount on every registered attribute outside the blacklisted
// namespaces. Modifier UUIDs are derived from the bonus name and attribute id, so removal finds them again.
package com.icylib.util;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.icylib.init.ModAttributes;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public final class AllAttributesBonusHelper {
    private static final Set<String> BLACKLISTED_NAMESPACES = ConcurrentHashMap.newKeySet();
    private static final Set<String> BONUS_NAMES = ConcurrentHashMap.newKeySet();

    private AllAttributesBonusHelper() {
    }

    public static void registerBlacklistedNamespace(String namespace) {
        BLACKLISTED_NAMESPACES.add(namespace);
    }

    public static boolean isBlacklisted(ResourceLocation id) {
        return id == null || BLACKLISTED_NAMESPACES.contains(id.m_135827_());
    }

    public static UUID modifierId(String name, ResourceLocation attributeId) {
        return UUID.nameUUIDFromBytes(("icy_lib:all_attributes/" + name + "/" + attributeId)
                .getBytes(StandardCharsets.UTF_8));
    }

    /** amount is a fraction (0.1 = +10%, -0.5 = halved); name tells bonuses apart. The player is the target. */
    public static Multimap<Attribute, AttributeModifier> createAllAttributesBonus(Player player, double amount, String name) {
        ModAttributes.register();
        BONUS_NAMES.add(name);
        Multimap<Attribute, AttributeModifier> out = LinkedHashMultimap.create();
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(attribute);
            if (isBlacklisted(id)) continue;
            out.put(attribute, new AttributeModifier(modifierId(name, id), name, amount,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        return out;
    }

    /** Removes from the player every modifier any all-attributes bonus made. */
    public static void removeAllAttributesBonus(Player player) {
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(attribute);
            AttributeInstance inst = id == null ? null : player.m_21051_(attribute);
            if (inst == null) continue;
            for (String name : BONUS_NAMES) inst.m_22120_(modifierId(name, id));
        }
    }
}
