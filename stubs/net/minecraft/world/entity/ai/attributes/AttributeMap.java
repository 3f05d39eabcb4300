// Stand-in for Minecraft's AttributeMap: an entity's attribute instances, made on first use.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.collect.Multimap;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeInstance getInstance(Attribute attribute) {
        // Any attribute gets an instance here; Minecraft returns null for one the entity lacks.
        return instances.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /**
     * Returns all instances; Minecraft keeps only client-syncable ones.
     */
    public Collection<AttributeInstance> m_22170_() { return new ArrayList<>(instances.values()); } // getSyncableAttributes

    public void m_22178_(Multimap<Attribute, AttributeModifier> modifiers) { // addTransientAttributeModifiers
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = getInstance(attribute);
            instance.m_22120_(modifier.m_22209_());
            instance.m_22118_(modifier);
        });
    }

    /** Host: drops every transient modifier (what saving and loading the entity loses). */
    public void dropTransientModifiers() {
        for (AttributeInstance instance : instances.values()) instance.dropTransientModifiers();
    }

    public void m_22161_(Multimap<Attribute, AttributeModifier> modifiers) { // removeAttributeModifiers
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = instances.get(attribute);
            if (instance != null) instance.m_22120_(modifier.m_22209_());
        });
    }
}
