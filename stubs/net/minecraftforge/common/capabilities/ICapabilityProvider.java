// Stand-in for Forge's ICapabilityProvider (net.minecraftforge.common.capabilities.ICapabilityProvider).
// The side (Direction) argument is left out: nothing in the mod passes one.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

public interface ICapabilityProvider {
    <T> LazyOptional<T> getCapability(Capability<T> cap);
}
