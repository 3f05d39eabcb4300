// Stand-in for Minecraft's AttributeInstance: base value plus modifiers (ADDITION, then MULTIPLY_BASE,
// then MULTIPLY_TOTAL), clamped to the attribute's range; modifiers are transient or permanent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute m_22099_() { return attribute; } // getAttribute

    /**
     * No change callback fires here, unlike Minecraft, where base and modifier changes notify the
     * owner so attributes get synced.
     */
    public void setBaseValue(double value) { baseValue = value; }

    public double m_22115_() { return baseValue; } // getBaseValue

    public @Nullable AttributeModifier m_22111_(UUID id) { return modifiers.get(id); } // getModifier

    public Set<AttributeModifier> m_22122_() { return new LinkedHashSet<>(modifiers.values()); } // getModifiers

    public void m_22118_(AttributeModifier modifier) { // addTransientModifier
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        m_22118_(modifier);
        permanent.add(modifier.m_22209_());
    }

    public boolean isPermanent(UUID id) { return permanent.contains(id); }

    public void m_22120_(UUID id) { // removeModifier
        modifiers.remove(id);
        permanent.remove(id);
    }

    /** Host: keeps only the permanent modifiers. */
    public void dropTransientModifiers() { modifiers.keySet().retainAll(permanent); }

    /**
     * Recomputed on every call here; Minecraft caches the value and recalculates only after a
     * change marks it dirty.
     */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) value += m.m_22218_();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0 + m.m_22218_();
        return attribute.sanitizeValue(result);
    }
}
