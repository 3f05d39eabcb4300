// Stand-in for Curios' CuriosApi (top.theillusivec4.curios.api.CuriosApi): curio providers and the helper.
package top.theillusivec4.curios.api;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.util.ICuriosHelper;
import top.theillusivec4.curios.common.CuriosHelper;

public final class CuriosApi {
    private static final ICuriosHelper HELPER = new CuriosHelper();

    private CuriosApi() {
    }

    public static ICapabilityProvider createCurioProvider(ICurio curio) {
        LazyOptional<ICurio> opt = LazyOptional.of(() -> curio);
        return new ICapabilityProvider() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap) {
                return cap == CuriosCapability.ITEM ? opt.cast() : LazyOptional.empty();
            }
        };
    }

    public static ICuriosHelper getCuriosHelper() {
        return HELPER;
    }
}
