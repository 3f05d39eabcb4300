/*
 * Tracks a per-stack depth and a list of recorded entity types in the stack's tag. Depth comes
 * only from the curse level sum that the caller passes in. getDepth makes sure the entity list
 * exists and then calls recalcDepth, which computes and stores the clamped depth, so reading the
 * depth also writes it. tryAddEntityType appends each registry name at most once, the query
 * methods read that list back, and recorded types play no part in the depth.
 */
package com.symetec.util;

import com.symetec.config.WorldDevourerConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;

/**
 * 吞世者深度管理器
 *
 * NBT 结构：
 *   "world_devourer_depth"        : int     当前深度值（总深度）
 *   "world_devourer_entity_types" : ListTag(String)  已记录的实体注册名列表
 *
 * 深度计算公式：
 *   depth = BASE_DEPTH
 *         + sum(curseLevel)               × CURSE_DEPTH_PER_LEVEL
 *   结果限制在 0 到 int 最大值之间。
 *
 * 注意：
 *   - 已记录的实体类型不计入深度
 */
public class WorldDevourerDepthManager {

    // NBT 键名
    public static final String TAG_DEPTH = "world_devourer_depth";
    public static final String TAG_ENTITY_TYPES = "world_devourer_entity_types";

    /** 基础深度 */
    public static final int BASE_DEPTH = 0;

    // ==========================================
    // 深度读写
    // ==========================================

    /**
     * 确保实体类型列表存在，然后重新计算并返回当前深度。
     *
     * @param stack 吞世者的物品栈
     * @param curseLevelSum 当前诅咒等级之和
     * @return 当前深度
     */
    public static int getDepth(ItemStack stack, int curseLevelSum) {
        if (stack.m_41619_()) return BASE_DEPTH;
        CompoundTag tag = stack.m_41784_();
        // The first read creates an empty entity list, so the stack's tag changes even on a depth
        // query.
        if (!tag.m_128441_(TAG_ENTITY_TYPES)) {
            tag.m_128365_(TAG_ENTITY_TYPES, new ListTag());
        }
        return recalcDepth(stack, curseLevelSum);
    }

    /**
     * 尝试记录一个新的实体类型。
     *
     * @param stack           吞世者的物品栈
     * @param entityTypeReg 实体类型的注册名（如 "minecraft:zombie"）
     * @return true 表示首次记录了一个新类型
     */
    public static boolean tryAddEntityType(ItemStack stack, String entityTypeReg) {
        if (stack.m_41619_() || entityTypeReg == null) return false;
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_ENTITY_TYPES)) {
            tag.m_128365_(TAG_ENTITY_TYPES, new ListTag());
        }
        ListTag list = tag.m_128437_(TAG_ENTITY_TYPES, 8);

        // 检查是否已记录
        for (int i = 0; i < list.size(); i++) {
            // This is an exact string match, and a repeated name returns false and leaves the list
            // unchanged.
            if (entityTypeReg.equals(list.m_128778_(i))) {
                return false; // 已记录，不重复计算
            }
        }

        list.add(StringTag.m_129297_(entityTypeReg));
        // Writing the list back keeps the appended name stored.
        tag.m_128365_(TAG_ENTITY_TYPES, list);
        return true;
    }

    /**
     * 按诅咒等级之和重新计算深度并写入 NBT。
     *
     * @param stack          吞世者的物品栈
     * @param curseLevelSum  当前诅咒等级之和
     * @return 新的深度值
     */
    public static int recalcDepth(ItemStack stack, int curseLevelSum) {
        if (stack.m_41619_()) return BASE_DEPTH;
        CompoundTag tag = stack.m_41784_();

        long depth = BASE_DEPTH;

        // The product is taken in long so that a large sum times CURSE_DEPTH_PER_LEVEL does not
        // wrap; for example, a sum of 3 at 100 per level gives 300.
        depth += (long)curseLevelSum * WorldDevourerConfig.CURSE_DEPTH_PER_LEVEL;

        // 限制在 0 到 int 最大值之间
        depth = Math.max(0, Math.min(depth, Integer.MAX_VALUE));
        // After clamping, a negative result is stored as 0 and anything above Integer.MAX_VALUE is
        // stored as Integer.MAX_VALUE, so the cast cannot wrap.
        tag.m_128405_(TAG_DEPTH, (int) depth);
        return (int) depth;
    }

    // ==========================================
    // 实体类型查询
    // ==========================================

    /**
     * 获取所有已记录的实体类型（注册名集合）。
     */
    public static Set<String> getEntityTypeSet(ItemStack stack) {
        // A HashSet drops duplicates and keeps no order, and a stack without the list gets an
        // empty set and no list added.
        Set<String> result = new HashSet<>();
        if (stack.m_41619_()) return result;

        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_ENTITY_TYPES)) return result;

        ListTag list = tag.m_128437_(TAG_ENTITY_TYPES, 8);
        for (int i = 0; i < list.size(); i++) {
            result.add(list.m_128778_(i));
        }
        return result;
    }

    /**
     * 获取当前已记录的实体类型数量。
     */
    public static int getEntityTypeCount(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_ENTITY_TYPES)) return 0;
        // This counts list entries directly, and that count matches the set size because
        // tryAddEntityType never adds a name twice.
        return tag.m_128437_(TAG_ENTITY_TYPES, 8).size();
    }


}
