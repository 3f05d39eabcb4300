// Stand-in for Minecraft's MappedRegistry (net.minecraft.core.MappedRegistry): a Registry backed by a BiMap.
package net.minecraft.core;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final BiMap<ResourceLocation, T> entries = Maps.synchronizedBiMap(HashBiMap.create());
    private final Set<ResourceLocation> order = Collections.synchronizedSet(new LinkedHashSet<>());

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** Host: adds an entry; an id or value may be registered once. */
    public T register(ResourceLocation id, T value) {
        if (entries.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        if (entries.containsValue(value)) throw new IllegalStateException("Value already registered as " + entries.inverse().get(value));
        // There is no frozen check, so entries can be added at any time; Minecraft refuses
        // registration once a registry is frozen.
        entries.put(id, value);
        order.add(id);
        return value;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override @Nullable public ResourceLocation m_7981_(T value) { return entries.inverse().get(value); } // getKey
    @Override @Nullable public T get(@Nullable ResourceLocation id) { return id == null ? null : entries.get(id); }
    @Override public boolean containsKey(ResourceLocation id) { return entries.containsKey(id); }
    /**
     * The copy does not follow later registrations, unlike Minecraft's live unmodifiable view.
     */
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(new LinkedHashSet<>(order)); }

    @Override public Iterator<T> iterator() {
        return keySet().stream().map(entries::get).toList().iterator();
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
