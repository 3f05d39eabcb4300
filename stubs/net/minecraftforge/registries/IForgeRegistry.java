// Stand-in for Forge's IForgeRegistry (net.minecraftforge.registries.IForgeRegistry): ids to entries and back.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceLocation getRegistryName();

    /** Host: adds an entry; the same entry again under the same id is a no-op, any other clash an error. */
    V register(ResourceLocation id, V value);

    boolean containsKey(ResourceLocation id);

    boolean containsValue(V value);

    @Nullable
    V getValue(ResourceLocation id);

    @Nullable
    ResourceLocation getKey(V value);

    Collection<V> getValues();

    Set<ResourceLocation> getKeys();
}
