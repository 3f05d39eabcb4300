// Stand-in for the Curios mod itself (top.theillusivec4.curios.Curios): slot types taken from IMC,
// one curios inventory per living entity; on every living tick, onEquip/onUnequip for changed slots, then curioTick.
package top.theillusivec4.curios;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.InterModComms;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotTypeMessage;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.CuriosInventory;

public final class Curios {
    public static final String MODID = "curios";
    private static final Map<String, Integer> SLOT_TYPES = new LinkedHashMap<>();
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();
    private static boolean initialized;

    private Curios() {
    }

    /** Registers the living-tick listener that ticks worn curios (once per JVM). */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(Curios::onLivingTick);
        MinecraftForge.EVENT_BUS.addListener(Curios::onRightClickItem);
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> inventory(e.getEntity()).forgetSeen());
    }

    /** Takes the "register_type" IMC messages sent to curios and registers their slot types. */
    public static void processIMC() {
        InterModComms.getMessages(MODID).forEach(msg -> {
            if ("register_type".equals(msg.method()) && msg.messageSupplier().get() instanceof SlotTypeMessage m) {
                registerSlotType(m.getIdentifier(), m.getSize());
            }
        });
    }

    /** Registers (or enlarges) a slot type; the larger size wins when registered twice. */
    public static synchronized void registerSlotType(String identifier, int size) {
        SLOT_TYPES.merge(identifier, Math.max(0, size), Math::max);
    }

    /** Registered slot types, id → size, in registration order. */
    public static synchronized Map<String, Integer> slotTypes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(SLOT_TYPES));
    }

    /** The entity's curios inventory, created on first ask with every registered slot type. */
    public static synchronized CuriosInventory inventory(LivingEntity entity) {
        return INVENTORIES.computeIfAbsent(entity, CuriosInventory::new);
    }

    /** Host: the player clicks a stack into a curio slot on the curios screen; taken only into an empty slot
     *  the item's slot tags allow, when its curio's canEquip agrees. */
    public static boolean tryEquip(LivingEntity entity, String slot, int index, ItemStack stack) {
        IDynamicStackHandler s = inventory(entity).getCurios().get(slot).getStacks();
        if (!s.getStackInSlot(index).m_41619_() || !CuriosApi.getCuriosHelper().getCurioTags(stack.m_41720_()).contains(slot)) return false;
        SlotContext ctx = new SlotContext(slot, entity, index, false, true);
        if (!stack.getCapability(CuriosCapability.ITEM).map(c -> c.canEquip(ctx)).orElse(false)) return false;
        s.setStackInSlot(index, stack);
        return true;
    }

    /** Host: the player takes the stack out of a curio slot on the curios screen; EMPTY (left in place) when
     *  its curio's canUnequip refuses. */
    public static ItemStack tryUnequip(LivingEntity entity, String slot, int index) {
        IDynamicStackHandler s = inventory(entity).getCurios().get(slot).getStacks();
        ItemStack stack = s.getStackInSlot(index);
        SlotContext ctx = new SlotContext(slot, entity, index, false, true);
        if (stack.m_41619_() || !stack.getCapability(CuriosCapability.ITEM).map(c -> c.canUnequip(ctx)).orElse(true)) return ItemStack.f_41583_;
        s.setStackInSlot(index, ItemStack.f_41583_);
        return stack;
    }

    /** Equip from use: right-clicking a curio whose canEquipFromUse and canEquip agree puts it in the first
     *  empty slot its tags allow, takes it from the hand and cancels the click. */
    private static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack held = event.getItemStack();
        ICurio curio = held.getCapability(CuriosCapability.ITEM).resolve().orElse(null);
        if (curio == null) return;
        for (String slot : CuriosApi.getCuriosHelper().getCurioTags(held.m_41720_())) {
            IDynamicStackHandler s = inventory(event.getEntity()).getCurios().get(slot).getStacks();
            for (int i = 0; i < s.getSlots(); i++) {
                if (!curio.canEquipFromUse(new SlotContext(slot, event.getEntity(), i, false, true))
                        || !tryEquip(event.getEntity(), slot, i, held.m_41777_())) continue;
                held.m_41764_(0);
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
        }
    }

    private static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        CuriosInventory inv;
        synchronized (Curios.class) {
            inv = INVENTORIES.get(entity);
        }
        if (inv == null) return;
        inv.updateSeen();
        for (ICurioStacksHandler h : new ArrayList<>(inv.getCurios().values())) {
            IDynamicStackHandler s = h.getStacks();
            for (int i = 0; i < s.getSlots(); i++) {
                ItemStack stack = s.getStackInSlot(i);
                if (stack.m_41619_()) continue;
                SlotContext ctx = new SlotContext(h.getIdentifier(), entity, i, false, true);
                stack.getCapability(CuriosCapability.ITEM).ifPresent(c -> c.curioTick(ctx));
            }
        }
    }
}
