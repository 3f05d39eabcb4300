// Stand-in for Forge's RegistryObject (net.minecraftforge.registries.RegistryObject): an entry filled in when its registry registers.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() { return id; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public boolean isPresent() { return value != null; }

    /**
     * Forge fills the value from the registry itself, whereas here code in this package must call
     * bind.
     */
    @SuppressWarnings("unchecked")
    void bind(Object registered) { value = (T) registered; }
}
