// Stand-in for Forge's ForgeRegistry (net.minecraftforge.registries.ForgeRegistry): the IForgeRegistry the host uses, in registration order.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Only holds two-way id and entry maps, with no numeric ids, tags, default key or freezing as in
 * Forge's registry.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public ResourceLocation getRegistryName() { return name; }

    @Override
    public synchronized V register(ResourceLocation id, V value) {
        V old = byId.get(id);
        if (old == value) return value;
        if (old != null) throw new IllegalStateException(name + ": id " + id + " is already taken by " + old);
        ResourceLocation oldId = byValue.get(value);
        if (oldId != null) throw new IllegalStateException(name + ": " + value + " is already registered as " + oldId);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public boolean containsValue(V value) { return byValue.containsKey(value); }

    @Override
    @Nullable
    public V getValue(ResourceLocation id) { return byId.get(id); }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public Collection<V> getValues() { return Collections.unmodifiableCollection(byId.values()); }

    @Override
    public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public Iterator<V> iterator() { return getValues().iterator(); }

    @Override
    public String toString() { return "ForgeRegistry[" + name + "]"; }
}
