// Stand-in for Minecraft's ItemStack: item, count, NBT tag and the capabilities the item gives it.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    /** Item tags (data-driven in the game): which items each tag holds. */
    public static final Map<TagKey<Item>, Set<Item>> ITEM_TAGS = new HashMap<>();

    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0); // EMPTY

    private final @Nullable Item item;
    private int count;
    private @Nullable CompoundTag tag;
    private final @Nullable ICapabilityProvider capabilities;

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        this.capabilities = this.item == null ? null : this.item.initCapabilities(this, null);
    }

    public ItemStack(ItemLike item) { this(item, 1); }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; } // getItem

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; } // isEmpty

    public int m_41613_() { return m_41619_() ? 0 : count; } // getCount

    public void m_41764_(int count) { this.count = count; } // setCount

    public void m_41774_(int amount) { this.count -= amount; } // shrink

    public int getMaxStackSize() { return m_41720_().getMaxStackSize(); }

    public boolean m_150930_(Item other) { return m_41720_() == other; } // is

    public boolean m_204117_(TagKey<Item> tagKey) { return ITEM_TAGS.getOrDefault(tagKey, Set.of()).contains(m_41720_()); } // is

    public boolean m_41614_() { return m_41720_().m_41472_(); } // isEdible

    public ItemStack m_41777_() { // copy
        if (m_41619_()) return f_41583_;
        // The copy's capabilities are built anew from null NBT, so their state is not carried
        // over, whereas Forge passes it to the copy.
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.copy();
        return copy;
    }

    public ItemStack m_255036_(int count) { // copyWithCount
        ItemStack copy = m_41777_();
        if (!copy.m_41619_()) copy.m_41764_(count);
        return copy;
    }

    // ---- NBT ----

    public boolean m_41782_() { return tag != null; } // hasTag

    public @Nullable CompoundTag m_41783_() { return tag; } // getTag

    public CompoundTag m_41784_() { // getOrCreateTag
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41663_(Enchantment enchantment, int level) { // enchant
        Map<Enchantment, Integer> map = EnchantmentHelper.m_44831_(this);
        // An existing level is replaced here; Minecraft appends a new entry, so the same
        // enchantment can appear twice.
        map.put(enchantment, level);
        EnchantmentHelper.m_44865_(map, this);
    }

    public boolean isEnchanted() { return !EnchantmentHelper.m_44831_(this).isEmpty(); }

    // ---- Forge capabilities ----

    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return capabilities == null ? LazyOptional.empty() : capabilities.getCapability(capability);
    }

    // ---- tooltip: name, the item's lines, then ItemTooltipEvent ----

    public List<Component> getTooltipLines(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // The tooltip holds only the name, the item's lines and what the event adds; Minecraft
        // also lists enchantments, attributes and more.
        lines.add(m_41720_().m_7626_(this));
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
