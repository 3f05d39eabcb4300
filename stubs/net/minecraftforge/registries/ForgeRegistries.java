// Stand-in for Forge's ForgeRegistries (net.minecraftforge.registries.ForgeRegistries): the registries the mod reads, plus creative tabs.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

public class ForgeRegistries {
    public static final IForgeRegistry<Attribute> ATTRIBUTES = make("attribute");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect");
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = make("enchantment");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");
    public static final IForgeRegistry<Item> ITEMS = make("item");
    /** Host: entries of the vanilla creative tab registry (Registries.f_279569_), which DeferredRegister may target. */
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = make("creative_mode_tab");

    private static <T> IForgeRegistry<T> make(String path) {
        return new ForgeRegistry<>(new ResourceLocation("minecraft", path));
    }

    /** Host: every registry, in the order the loader fires their registration. */
    public static List<IForgeRegistry<?>> all() {
        return List.of(ATTRIBUTES, MOB_EFFECTS, ENCHANTMENTS, ENTITY_TYPES, ITEMS, CREATIVE_MODE_TABS);
    }

    /** Host: the registry behind a vanilla registry key. */
    @SuppressWarnings("unchecked")
    public static <T> IForgeRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        Object k = key;
        if (k.equals(Registries.f_256913_)) return (IForgeRegistry<T>) ITEMS; // ITEM
        if (k.equals(Registries.f_279569_)) return (IForgeRegistry<T>) CREATIVE_MODE_TABS; // CREATIVE_MODE_TAB
        throw new IllegalArgumentException("no registry for key " + key);
    }
}
