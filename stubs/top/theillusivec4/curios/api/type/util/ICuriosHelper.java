// Stand-in for Curios' ICuriosHelper (top.theillusivec4.curios.api.type.util.ICuriosHelper).
package top.theillusivec4.curios.api.type.util;

import java.util.Set;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Declares only these three of Curios' helper methods.
 */
public interface ICuriosHelper {
    LazyOptional<ICuriosItemHandler> getCuriosHandler(LivingEntity entity);

    LazyOptional<IItemHandlerModifiable> getEquippedCurios(LivingEntity entity);

    Set<String> getCurioTags(Item item);
}
