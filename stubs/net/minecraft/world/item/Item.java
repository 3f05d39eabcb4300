// Stand-in for Minecraft's Item (with Forge's initCapabilities): properties, food, name, tooltip hooks.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        @Nullable FoodProperties food;

        public Properties m_41487_(int size) { maxStackSize = size; return this; } // stacksTo

        public Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; } // rarity

        public Properties food(FoodProperties food) { this.food = food; return this; }
    }

    private final int maxStackSize;
    private final Rarity rarity;
    private final @Nullable FoodProperties food;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.food = properties.food;
    }

    @Override
    public Item m_5456_() { return this; } // asItem

    public int getMaxStackSize() { return maxStackSize; }

    /**
     * Always the base rarity here; Minecraft's stack-aware rarity raises it for enchanted stacks.
     */
    public Rarity getRarity() { return rarity; }

    public String getDescriptionId() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.getPath();
    }

    public Component m_41466_() { return Component.m_237115_(getDescriptionId()); } // getDescription

    public Component m_7626_(ItemStack stack) { return m_41466_(); } // getName

    public boolean m_41472_() { return food != null; } // isEdible

    public @Nullable FoodProperties m_41473_() { return food; } // getFoodProperties

    public boolean m_5812_(ItemStack stack) { return stack.isEnchanted(); } // isFoil

    /**
     * Every unstackable item is enchantable here; Minecraft also requires the item to have
     * durability.
     */
    public boolean m_8120_(ItemStack stack) { return maxStackSize == 1; } // isEnchantable (the item's rule; enchanted or not)

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { } // appendHoverText

    public @Nullable ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) { return null; }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
