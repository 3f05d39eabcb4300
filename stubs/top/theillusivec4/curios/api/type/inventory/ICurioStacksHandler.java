// Stand-in for Curios' ICurioStacksHandler (top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler):
// the slots of one slot type.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    int getSlots();

    String getIdentifier();
}
