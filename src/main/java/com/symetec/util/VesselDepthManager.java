/*
 * Stores each bottle's depth in the stack's tag, and that depth comes only from metal offerings,
 * with each metal counted once. tryAddMetalOffering checks an offering against
 * YearningVesselConfig and records the metal's registry name in the offered list. It then adds the
 * metal's configured depth to the metal total and copies that total into the overall depth, so the
 * two keys stay equal after each offering. The query methods read these keys back, and the rest
 * delegate to YearningVesselConfig for tribute blocks, descriptions and the metal table.
 */
package com.symetec.util;

import com.symetec.config.YearningVesselConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 沉渊之瓶深度管理器
 *
 * 深度来源：
 *   - 金属谕示灌注（仅此一种方式）
 *   每种金属至多灌注1份
 *   单份深度 = offeringDepth
 *
 * 无时间增长，深度由谕示灌注决定
 *
 * NBT 结构：
 *   "vessel_depth"         : int  总深度（等于 depth_metal）
 *   "vessel_depth_metal"   : int  金属谕示灌注累计深度
 *   "vessel_offered_metals": ListTag(String) 已灌注的金属注册名列表
 */
public class VesselDepthManager {

    // ========== NBT 键名 ==========
    public static final String TAG_DEPTH         = "vessel_depth";
    public static final String TAG_DEPTH_METAL   = "vessel_depth_metal";
    public static final String TAG_OFFERED_METALS = "vessel_offered_metals";

    // ==========================================
    // 全金属名单
    // ==========================================

    /** 所有已注册的金属名，默认为空集。 */
    public static volatile Set<String> ALL_METALS = Set.of();

    /**
     * 设置全金属名单（保存一份不可变副本）。
     */
    public static void setAllMetals(Collection<String> metals) {
        // The field is volatile and replaced as a whole, so readers see either the old set or the
        // new one. Set.copyOf throws on a null collection or null element, and the old set then
        // stays in place.
        ALL_METALS = Set.copyOf(metals);
    }

    // ==========================================
    // 深度计算
    // ==========================================

    /**
     * 根据当前总深度，获取所需的谕示方块注册名。
     */
    public static String getRequiredTributeBlock(int totalDepth) {
        return YearningVesselConfig.getRequiredTributeBlock(totalDepth);
    }

    /**
     * 获取金属的谕示加成描述。
     * @return 描述文本，null 表示不含谕示加成
     */
    @Nullable
    public static String getMetalBonusDescription(String itemRegName) {
        return YearningVesselConfig.getDescription(itemRegName);
    }

    /**
     * 根据谕示物品（ForgeRegistries.ITEMS 注册名）获取该金属提供的深度。
     */
    public static int getMetalOfferingDepth(ItemStack offering) {
        // An item without a registry key gives 0 before the config is consulted.
        String regName = getRegistryName(offering);
        if (regName == null) return 0;
        return YearningVesselConfig.getOfferingDepth(regName);
    }

    /** 该金属是否已灌注 */
    public static boolean hasOfferedMetal(ItemStack bottle, String metalRegName) {
        if (bottle.m_41619_() || metalRegName == null) return false;
        CompoundTag tag = bottle.m_41784_();
        ListTag offeredList = tag.m_128437_(TAG_OFFERED_METALS, 8);
        for (int i = 0; i < offeredList.size(); i++) {
            // Names are compared by exact string equality, so the stored form must match what
            // getRegistryName produces.
            if (offeredList.m_128778_(i).equals(metalRegName)) return true;
        }
        return false;
    }

    // ==========================================
    // 谕示增加
    // ==========================================

    /**
     * 尝试将一种金属灌注到瓶子中。
     *
     * @param bottle       沉渊之瓶
     * @param metalOffering 金属谕示物品
     * @return 增加的深度值，0=该金属已灌注、数量不足或无效
     */
    public static int tryAddMetalOffering(ItemStack bottle, ItemStack metalOffering) {
        if (bottle.m_41619_() || metalOffering.m_41619_()) return 0;

        String metal = getRegistryName(metalOffering);
        if (metal == null) return 0;

        // A metal without a positive configured depth counts as invalid. The duplicate and cost
        // checks come after this, and each rejection returns 0 before anything is added to the
        // bottle.
        int offeringDepth = YearningVesselConfig.getOfferingDepth(metal);
        if (offeringDepth <= 0) return 0;
        if (hasOfferedMetal(bottle, metal)) return 0;

        // The offering must report at least OFFERING_COST through m_41613_; this method only
        // checks that amount and does not change the offering stack itself.
        if (metalOffering.m_41613_() < YearningVesselConfig.OFFERING_COST) return 0;

        CompoundTag tag = bottle.m_41784_();
        ListTag offeredList = tag.m_128437_(TAG_OFFERED_METALS, 8);
        // Putting the list back under its key keeps the new name stored even on a bottle whose tag
        // had no list yet.
        offeredList.add(StringTag.m_129297_(metal));
        tag.m_128365_(TAG_OFFERED_METALS, offeredList);

        // Example: a stored metal depth of 10 and an offering depth of 5 write 15 here, and
        // updateTotalDepth then copies 15 into the total.
        int currentMetal = tag.m_128451_(TAG_DEPTH_METAL);
        tag.m_128405_(TAG_DEPTH_METAL, currentMetal + offeringDepth);

        updateTotalDepth(bottle);
        return offeringDepth;
    }

    // ==========================================
    // 每 tick 成长
    // ==========================================

    /**
     * 每个 tick 不自动增长深度。
     */
    public static void tickGrowth(Player player, ItemStack bottle) {
        // 深度由谕示灌注决定，无时间增长
    }

    // ==========================================
    // 查询 API
    // ==========================================

    public static int getTotalDepth(ItemStack bottle) {
        if (bottle.m_41619_()) return 0;
        return bottle.m_41784_().m_128451_(TAG_DEPTH);
    }

    public static int getMetalDepth(ItemStack bottle) {
        if (bottle.m_41619_()) return 0;
        return bottle.m_41784_().m_128451_(TAG_DEPTH_METAL);
    }

    // ==========================================
    // 内部方法
    // ==========================================

    private static void updateTotalDepth(ItemStack bottle) {
        CompoundTag tag = bottle.m_41784_();
        // The total is set to the metal depth with nothing else added, because metal offerings are
        // the only depth source.
        tag.m_128405_(TAG_DEPTH, tag.m_128451_(TAG_DEPTH_METAL));
    }

    @Nullable
    public static String getRegistryName(ItemStack stack) {
        // Returns null when the item registry has no key for the stack's item, and callers in this
        // class treat that as an invalid offering.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null ? key.toString() : null;
    }

    // ==========================================
    // 配置展示
    // ==========================================

    public static Map<String, Integer> getMetalAssociationTable() {
        // LinkedHashMap keeps the order of YearningVesselConfig.METALS; if two entries share a
        // name, the later depth replaces the earlier one.
        Map<String, Integer> table = new LinkedHashMap<>();
        for (YearningVesselConfig.MetalDef m : YearningVesselConfig.METALS) {
            table.put(m.name(), m.offeringDepth());
        }
        return table;
    }

    /**
     * 获取沉渊之瓶上已灌注的金属名列表。
     */
    public static List<String> getOfferedMetals(ItemStack bottle) {
        // A new list is built on each call in the order the metals were offered, so callers can
        // change it without touching the bottle.
        List<String> result = new ArrayList<>();
        if (bottle.m_41619_()) return result;
        CompoundTag tag = bottle.m_41784_();
        ListTag offeredList = tag.m_128437_(TAG_OFFERED_METALS, 8);
        for (int i = 0; i < offeredList.size(); i++) {
            result.add(offeredList.m_128778_(i));
        }
        return result;
    }
}
