// Stand-in for the Curios mod itself (top.theillusivec4.curios.Curios): slot types taken from IMC,
// one curios inventory per living entity, and curioTick for worn curios on every living tick.
package top.theillusivec4.curios;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.InterModComms;
import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotTypeMessage;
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

    private static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        CuriosInventory inv;
        synchronized (Curios.class) {
            inv = INVENTORIES.get(entity);
        }
        if (inv == null) return;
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
