// Stand-in for Curios' helper implementation (top.theillusivec4.curios.api.type.util.ICuriosHelper):
// inventories per entity, all slots as one handler, and slot tags read from data/curios/tags/items/<slot>.json.
package top.theillusivec4.curios.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.Curios;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.api.type.util.ICuriosHelper;

/**
 * Answers Curios helper queries from the shared per-entity inventories. The combined handler maps
 * one flat index across each slot type's stacks in map order, so with sizes 2 and 3, index 3 is
 * slot 1 of the second. Slot tags come from regex scans of classpath JSON files and are cached per
 * slot for good. Tag references starting with # are dropped, unlike Curios, which reads the loaded
 * item tags and expands such references.
 */
public final class CuriosHelper implements ICuriosHelper {
    private static final Pattern VALUES = Pattern.compile("\"values\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern REPLACE = Pattern.compile("\"replace\"\\s*:\\s*true");
    private static final Pattern STRING = Pattern.compile("\"([^\"]*)\"\\s*(:?)");
    private final Map<String, Set<String>> slotTagCache = new HashMap<>();

    @Override
    public LazyOptional<ICuriosItemHandler> getCuriosHandler(LivingEntity entity) {
        if (entity == null) return LazyOptional.empty();
        return LazyOptional.of(() -> Curios.inventory(entity));
    }

    @Override
    public LazyOptional<IItemHandlerModifiable> getEquippedCurios(LivingEntity entity) {
        if (entity == null) return LazyOptional.empty();
        return LazyOptional.of(() -> combined(Curios.inventory(entity)));
    }

    private static IItemHandlerModifiable combined(ICuriosItemHandler inv) {
        List<IDynamicStackHandler> parts = new ArrayList<>();
        for (ICurioStacksHandler h : inv.getCurios().values()) parts.add(h.getStacks());
        return new IItemHandlerModifiable() {
            @Override
            public int getSlots() {
                int n = 0;
                for (IDynamicStackHandler p : parts) n += p.getSlots();
                return n;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                for (IDynamicStackHandler p : parts) {
                    if (slot < p.getSlots()) return p.getStackInSlot(slot);
                    slot -= p.getSlots();
                }
                throw new IndexOutOfBoundsException("curio slot " + slot);
            }

            @Override
            public void setStackInSlot(int slot, ItemStack stack) {
                for (IDynamicStackHandler p : parts) {
                    if (slot < p.getSlots()) {
                        p.setStackInSlot(slot, stack);
                        return;
                    }
                    slot -= p.getSlots();
                }
                throw new IndexOutOfBoundsException("curio slot " + slot);
            }
        };
    }

    @Override
    public Set<String> getCurioTags(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return Collections.emptySet();
        String id = key.toString();
        Set<String> out = new LinkedHashSet<>();
        for (String slot : Curios.slotTypes().keySet()) {
            if (slotTagValues(slot).contains(id)) out.add(slot);
        }
        return out;
    }

    /** The item ids listed by every classpath copy of data/curios/tags/items/<slot>.json (a "replace": true copy drops earlier ones). */
    public synchronized Set<String> slotTagValues(String slot) {
        return slotTagCache.computeIfAbsent(slot, s -> {
            Set<String> ids = new LinkedHashSet<>();
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = CuriosHelper.class.getClassLoader();
            try {
                Enumeration<URL> urls = cl.getResources("data/curios/tags/items/" + s + ".json");
                while (urls.hasMoreElements()) {
                    String json;
                    try (InputStream in = urls.nextElement().openStream()) {
                        json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    if (REPLACE.matcher(json).find()) ids.clear();
                    Matcher values = VALUES.matcher(json);
                    if (!values.find()) continue;
                    Matcher str = STRING.matcher(values.group(1));
                    while (str.find()) {
                        // skip object keys such as "id"/"required"; tag references (#...) are not items
                        if (str.group(2).isEmpty() && !str.group(1).startsWith("#")) ids.add(str.group(1));
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException("cannot read curios slot tag " + s, e);
            }
            return ids;
        });
    }
}
