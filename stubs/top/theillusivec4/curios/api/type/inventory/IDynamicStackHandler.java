// Stand-in for Curios' IDynamicStackHandler (top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler).
package top.theillusivec4.curios.api.type.inventory;

import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Declares no methods beyond IItemHandlerModifiable, unlike Curios, which adds grow and shrink.
 */
public interface IDynamicStackHandler extends IItemHandlerModifiable {
}
