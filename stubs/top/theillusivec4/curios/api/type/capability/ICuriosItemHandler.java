// Stand-in for Curios' ICuriosItemHandler (top.theillusivec4.curios.api.type.capability.ICuriosItemHandler):
// one living entity's curios inventory, by slot id.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();

    LivingEntity getWearer();

    default int getSlots() {
        int n = 0;
        for (ICurioStacksHandler h : getCurios().values()) n += h.getSlots();
        return n;
    }
}
