/*
 * Derives the soul stone's depth from NBT on the ItemStack: BASE_DEPTH plus, for each entity type,
 * its kill count capped at KILL_COUNT_PER_ENTITY times KILL_DEPTH_PER_KILL, minus the accumulated
 * penalty, clamped to between 0 and Integer.MAX_VALUE. recalcDepth is the single place that
 * computes this, and it writes the result to TAG_DEPTH as a cache. Every mutator changes kills or
 * penalty and then calls recalcDepth, and getDepth also recomputes, so the cached value is never
 * read alone. Once the breached flag is set, tryAddKillDepth stops recording kills, while
 * penalties still apply.
 */
package com.symetec.util;

import com.symetec.config.SoulMoonNestConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * 月白巢契约魂石的深度管理器。
 * 
 * 深度 = 基础深度 + 每种类型生物击杀每个加 KILL_DEPTH_PER_KILL 深度并最多记录 KILL_COUNT_PER_ENTITY 次 
 *        - 惩罚累计次数
 * 
 * NBT 存储结构：
 *   soul_moon_depth          : int — 缓存深度值
 *   soul_moon_entity_kills   : ListTag — [{entity: "minecraft:zombie", count: 3}, ...]
 *   soul_moon_penalty        : int — 惩罚累计次数
 */
public class SoulMoonNestDepthManager {

    /** NBT tag key：深度 */
    public static final String TAG_DEPTH = "soul_moon_depth";
    /** NBT tag key：各类生物击杀次数列表 */
    public static final String TAG_ENTITY_KILLS = "soul_moon_entity_kills";
    /** NBT tag key：惩罚累计次数 */
    public static final String TAG_PENALTY = "soul_moon_penalty";
    /** NBT tag key：是否已穿越 */
    public static final String TAG_BREACHED = "soul_moon_breached";

    /** 基础深度 */
    public static final int BASE_DEPTH = 10;

    // ==================== 深度查询 ====================

    /**
     * 获取魂石当前深度（每次都重新计算）。
     */
    public static int getDepth(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        stack.m_41784_();
        return recalcDepth(stack);
    }

    /**
     * 重新计算深度并更新缓存。
     */
    public static int recalcDepth(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41784_();

        // Missing keys are created here, so even a plain depth query writes the kill list and
        // penalty into the tag.
        if (!tag.m_128441_(TAG_ENTITY_KILLS)) tag.m_128365_(TAG_ENTITY_KILLS, new ListTag());
        if (!tag.m_128441_(TAG_PENALTY)) tag.m_128405_(TAG_PENALTY, 0);

        int killSum = 0;
        // Negative config values count as 0, so a negative cap or per-kill depth can never lower
        // the depth through kills.
        int perEntityCap = Math.max(0, SoulMoonNestConfig.KILL_COUNT_PER_ENTITY);

        // 汇总所有的击杀：每种生物的击杀数按上限截断后累加（10 = CompoundTag 列表类型）
        ListTag killsList = tag.m_128437_(TAG_ENTITY_KILLS, 10);
        // Example: cap 5 with counts zombie 7 and skeleton 2 gives killSum 5 + 2 = 7; with 2 depth
        // per kill and penalty 3 the depth is 10 + 14 - 3 = 21.
        for (int i = 0; i < killsList.size(); ++i) {
            CompoundTag entry = killsList.m_128728_(i);
            killSum += Math.min(entry.m_128451_("count"), perEntityCap);
        }

        int penalty = tag.m_128451_(TAG_PENALTY);
        // The sum is computed as a long so a large kill total times a large per-kill depth cannot
        // wrap around before clamping.
        long total = BASE_DEPTH + (long) killSum * Math.max(0, SoulMoonNestConfig.KILL_DEPTH_PER_KILL) - penalty;
        total = Math.max(0L, Math.min(total, Integer.MAX_VALUE));
        tag.m_128405_(TAG_DEPTH, (int) total);

        return (int) total;
    }

    /**
     * 尝试给魂石增加一次击杀深度（如果该生物未达上限)。
     *
     * @param stack          月白巢魂石
     * @param entityRegistryName 生物的注册名，如 "minecraft:zombie"
     * @return 增加的深度值（如果发生了改变）
     */
    public static int tryAddKillDepth(ItemStack stack, String entityRegistryName) {
        if (stack.m_41619_() || entityRegistryName == null) return 0;
        // A stone marked breached gains no more kill depth.
        if (isBreached(stack)) return 0;

        int perEntityCap = Math.max(0, SoulMoonNestConfig.KILL_COUNT_PER_ENTITY);
        int depthPerKill = Math.max(0, SoulMoonNestConfig.KILL_DEPTH_PER_KILL);
        // With either setting at 0 no kill could change depth, so the NBT is left unchanged.
        if (perEntityCap == 0 || depthPerKill == 0) return 0;

        CompoundTag tag = stack.m_41784_();
        // Refreshing first makes oldDepth reflect the current kills and penalty rather than a
        // stale cache.
        recalcDepth(stack);
        int oldDepth = tag.m_128451_(TAG_DEPTH);

        ListTag killsList = tag.m_128437_(TAG_ENTITY_KILLS, 10);
        int currentCount = 0;

        // 查找是否已存在该生物
        for (int i = 0; i < killsList.size(); ++i) {
            CompoundTag entry = killsList.m_128728_(i);
            if (entry.m_128461_("entity").equals(entityRegistryName)) {
                currentCount = entry.m_128451_("count");
                break;
            }
        }

        // 检查上限
        if (currentCount >= perEntityCap) {
            return 0;
        }

        if (currentCount != 0) {
            // 更新计数
            for (int i = 0; i < killsList.size(); ++i) {
                CompoundTag entry = killsList.m_128728_(i);
                if (entry.m_128461_("entity").equals(entityRegistryName)) {
                    entry.m_128405_("count", currentCount + 1);
                    break;
                }
            }
        } else {
            // 新增
            CompoundTag newEntry = new CompoundTag();
            newEntry.m_128359_("entity", entityRegistryName);
            newEntry.m_128405_("count", 1);
            killsList.add(newEntry);
        }

        // The list is written back so the edit is stored in the tag whichever list instance the
        // read returned.
        tag.m_128365_(TAG_ENTITY_KILLS, killsList);
        int newDepth = recalcDepth(stack);
        // The delta can be smaller than the per-kill depth when clamping applies: with penalty 15,
        // no kills and 2 per kill, depth goes from 0 to 0 and this returns 0.
        return newDepth - oldDepth;
    }

    /**
     * 直接减少深度（通用惩罚接口）。
     */
    public static int deductDepth(ItemStack stack, int amount) {
        if (stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41784_();
        recalcDepth(stack);

        int currentPenalty = tag.m_128451_(TAG_PENALTY);
        // Penalties accumulate and are never reset here; a negative amount raises depth. Unlike
        // tryAddKillDepth this returns the new depth, not the change.
        tag.m_128405_(TAG_PENALTY, currentPenalty + amount);
        return recalcDepth(stack);
    }

    /**
     * 获取当前惩罚累计值。
     */
    public static int getPenalty(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        return stack.m_41784_().m_128451_(TAG_PENALTY);
    }

    /**
     * 设置是否已穿越。
     */
    public static void setBreached(ItemStack stack, boolean breached) {
        if (stack.m_41619_()) return;
        // A flag that was never written reads as false in isBreached, so new stones start
        // unbreached.
        stack.m_41784_().m_128379_(TAG_BREACHED, breached);
    }

    /**
     * 检查是否已穿越。
     */
    public static boolean isBreached(ItemStack stack) {
        if (stack.m_41619_()) return false;
        return stack.m_41784_().m_128471_(TAG_BREACHED);
    }

    /**
     * 获取各实体类型的击杀计数。
     */
    public static Map<String, Integer> getEntityKillMap(ItemStack stack) {
        // A fresh map is returned on each call; if two list entries named the same entity, the
        // later one's count would win.
        Map<String, Integer> result = new HashMap<>();
        if (stack.m_41619_()) return result;
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_ENTITY_KILLS)) return result;
        ListTag killsList = tag.m_128437_(TAG_ENTITY_KILLS, 10);
        for (int i = 0; i < killsList.size(); ++i) {
            CompoundTag entry = killsList.m_128728_(i);
            result.put(entry.m_128461_("entity"), entry.m_128451_("count"));
        }
        return result;
    }

    /**
     * 获取不同实体类型的数量。
     */
    public static int getEntityTypeCount(ItemStack stack) {
        return getEntityKillMap(stack).size();
    }

    /**
     * 手动设置深度。
     */
    public static void setDepth(ItemStack stack, int depth) {
        // Example: setDepth(25) stores penalty 10 - 25 = -15, and recalcDepth then gives 10 -
        // (-15) = 25; a negative depth is treated as 0, giving penalty 10.
        if (stack.m_41619_()) return;
        CompoundTag tag = stack.m_41784_();
        // 清空击杀记录与惩罚，并直接写入深度缓存
        tag.m_128365_(TAG_ENTITY_KILLS, new ListTag());
        tag.m_128405_(TAG_PENALTY, BASE_DEPTH - Math.max(0, depth)); // getDepth recalculates: the penalty makes it come out as depth
        tag.m_128405_(TAG_DEPTH, Math.max(0, Math.min(depth, Integer.MAX_VALUE)));
    }

    /**
     * 清除所有击杀计数。
     */
    public static void clearKillCounts(ItemStack stack) {
        if (stack.m_41619_()) return;
        CompoundTag tag = stack.m_41784_();
        tag.m_128365_(TAG_ENTITY_KILLS, new ListTag());
        // The penalty is kept, so the depth falls back to BASE_DEPTH minus the penalty, floored at
        // 0.
        recalcDepth(stack);
    }
}
