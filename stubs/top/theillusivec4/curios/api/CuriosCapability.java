// Stand-in for Curios' CuriosCapability (top.theillusivec4.curios.api.CuriosCapability): the curio item capability key.
package top.theillusivec4.curios.api;

import net.minecraftforge.common.capabilities.Capability;
import top.theillusivec4.curios.api.type.capability.ICurio;

public final class CuriosCapability {
    public static final Capability<ICurio> ITEM = new Capability<>("curios:item");

    private CuriosCapability() {
    }
}
