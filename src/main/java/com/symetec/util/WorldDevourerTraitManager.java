/*
 * Tracks, on each contract item stack, how many trait items have been offered for each trait ID,
 * and turns those counts into attribute bonuses, attack multipliers, offhand enchantment changes
 * and tooltip text. Offerings enter through tryTraitOffering, which limits the amount with
 * getOfferingCap and writes it through addTraitCount into the compound under TAG_TRAIT_COUNTS.
 * Every reader goes through getCounts, which also migrates the legacy list key the first time it
 * reads a stack. A trait's kind comes from TRAIT_TYPES and defaults to STAGED; staged effects use
 * stageOf over the table from getThresholds, and continuous ones use the three-band tieredTotal.
 * The one-shot caps and the override map are shared static state that applyConfigCaps replaces at
 * runtime, so cap lookups made before that call use the built-in defaults.
 */
package com.symetec.util;

import com.symetec.config.WorldDevourerConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 「世界吞噬者」专用词条机制。
 *
 * <p>词条物品定义：Forge 标签 {@code #l2hostility:trait_item}，物品 ID 同时硬编码兜底。
 *
 * <p>三种词条类型：
 * <ul>
 *   <li>{@link TraitType#STAGED} —— 阶段性词条。累计献祭跨过阈值（默认 1/8/64/512/2048）时进阶。</li>
 *   <li>{@link TraitType#CONTINUOUS} —— 持续性词条，按累计数量分档计算，献祭无上限。</li>
 *   <li>{@link TraitType#ONE_SHOT} —— 独性词条，累计献祭达到固定数量后永久生效。</li>
 * </ul>
 *
 * <p>词条计数以 {@link #TAG_TRAIT_COUNTS} 复合标签（词条ID → 累计献祭次数）存储。
 * 旧版 {@code world_devourer_offered_traits}（已献祭词条列表）自动迁移为计数=1。
 */
public class WorldDevourerTraitManager {

    /** 词条计数（复合标签 词条ID → int 累计献祭次数）。 */
    public static final String TAG_TRAIT_COUNTS = "world_devourer_trait_counts";
    /** 旧版存储键（已献祭词条列表），仅用于迁移兼容。 */
    private static final String TAG_LEGACY_OFFERED = "world_devourer_offered_traits";
    /** 适应：已记录伤害类型列表的 NBT 键。 */
    public static final String TAG_ADAPTIVE_TYPES = "world_devourer_adaptive_types";

    /** 献祭成功时最少计入的累计数量。 */
    public static final int OFFERING_COST = 1;

    /** 有效词条物品标签。 */
    public static final TagKey<Item> TRAIT_ITEM_TAG =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("l2hostility", "trait_item"));

    // ── 词条ID常量 ──
    public static final String TANK = "l2hostility:tank";                    // 重装
    /**
     * Each ID is also the registry ID of its trait item, because getTraitId returns the held
     * item's registry key. That same string is the key in the counts compound and in every lookup
     * table here.
     */
    public static final String SPEEDY = "l2hostility:speedy";                // 神速
    public static final String PROTECTION = "l2hostility:protection";        // 保护
    public static final String INVISIBLE = "l2hostility:invisible";          // 隐身（独性）
    public static final String FIERY = "l2hostility:fiery";                  // 烈焰（持续性）
    public static final String REGEN = "l2hostility:regenerate";             // 再生
    public static final String ADAPTIVE = "l2hostility:adaptive";            // 适应
    public static final String REFLECT = "l2hostility:reflect";              // 反射
    public static final String SHULKER = "l2hostility:shulker";              // 潜影（持续性·弹射物）
    public static final String GRENADE = "l2hostility:grenade";              // 榴弹（持续性·爆炸）
    public static final String CORROSION = "l2hostility:corrosion";          // 腐蚀（独性）
    public static final String EROSION = "l2hostility:erosion";              // 风蚀（独性）
    public static final String GROWTH = "l2hostility:growth";                // 生长
    /**
     * Private and absent from TRAIT_TYPES, so it is treated as STAGED with the default thresholds.
     * Its entry in TRAIT_NAMES still makes its item a valid trait item.
     */
    private static final String SPLIT = "l2hostility:split";                 // 分裂
    /**
     * Not listed in TRAIT_TYPES, so it is STAGED; computeAttackBonus reads its stage from the
     * default five thresholds.
     */
    public static final String DRAIN = "l2hostility:drain";                // 嗜魔（ID=drain）
    public static final String COUNTER_STRIKE = "l2hostility:counter_strike";// 反击（独性）
    /**
     * Staged on the four-step PROTECTION_THRESHOLDS table chosen by getThresholds, so its first
     * stage needs 8 offerings.
     */
    public static final String GRAVITY = "l2hostility:gravity";              // 重力
    public static final String MOONWALK = "l2hostility:moonwalk";            // 月步（独性）
    public static final String REPRINT = "l2hostility:reprint";              // 复印（持续性）
    /**
     * TRAIT_NAMES, TRAIT_TYPES and ONE_SHOT_CAPS use the literal string for this ID and for
     * dispell rather than these constants. The values are equal, so the entries still match.
     */
    public static final String DEMENTOR = "l2hostility:dementor";            // 摄魂（独性）
    public static final String DISPELL = "l2hostility:dispell";              // 破魔（独性）
    public static final String TELEPORT = "l2hostility:teleport";            // 传送（独性，禁用瞬移）
    public static final String REPELLING = "l2hostility:repelling";          // 排斥（独性，增伤）
    public static final String PULLING = "l2hostility:pulling";              // 吸引（独性，增伤）

    /**
     * Continuous; getKillerAuraDamage turns its count into damage per second through tieredTotal.
     */
    public static final String KILLER_AURA = "l2hostility:killer_aura";       // 杀戮光环（持续性·魔法）
    public static final String SLOWNESS = "l2hostility:slowness";             // 流沙（阶段性，免疫缓慢）

    public static final String RAGNAROK = "l2hostility:ragnarok";             // 诸神黄昏（阶段性，全属性）
    public static final String MASTER = "l2hostility:master";                 // 领主（阶段性，随从增伤）
    public static final String WEAKNESS = "l2hostility:weakness";             // 虚弱（持续性·完全平方数阈值）

    /**
     * Stored and looked up by the soul_burner ID string, not by the constant's name. Staged on the
     * default thresholds, it is applied as total-multiply fire and cold bonuses in
     * aggregateBonuses.
     */
    public static final String HELLFIRE = "l2hostility:soul_burner";                   // 业火（阶段性，火焰/冰霜伤害）

    public static final String FREEZING = "l2hostility:freezing";              // 寒流（持续性，attributeslib:cold_damage）

    /**
     * The only ID outside the l2hostility namespace. isTraitItem still accepts its item through
     * TRAIT_ITEM_IDS even when the item lacks the trait_item tag.
     */
    public static final String REALITY = "curseofpandora:reality";            // 现实压制（阶段性，reality_index）

    // ── 词条类型 ──

    /** 词条类型：阶段性（累计跨阶段）/ 持续性（分档累计）/ 独性（一次性永久）。 */
    public enum TraitType { STAGED, CONTINUOUS, ONE_SHOT }

    /** 阶段性词条默认阶段阈值（5 阶段：1 / 8 / 64 / 512 / 2048）。 */
    public static final int[] DEFAULT_THRESHOLDS = {1, 8, 64, 512, 2048};
    /** 保护与重力的阶段阈值（4 阶段：8 / 64 / 512 / 2048）。 */
    public static final int[] PROTECTION_THRESHOLDS = {8, 64, 512, 2048};

    /** 隐身：累计献祭达到该数量后永久生效，周围实体常驻发光。 */
    public static final int INVISIBLE_REQUIRED = 6;
    /** 隐身：发光效果作用的周围方格范围。 */
    public static final int INVISIBLE_AURA_RANGE = 16;
    /** 适应：受到已记录类型伤害减少的比例。 */
    public static final double ADAPTIVE_REDUCTION = 0.2;
    /** 反射：每阶段反弹所受伤害的比例。 */
    public static final double REFLECT_RATIO_PER_STAGE = 0.001;
    /** 再生：每阶段每秒回复的最大生命值比例（阶段数 × 1%）。 */
    public static final double REGEN_RATIO_PER_STAGE = 0.01;
    /** 腐蚀：累计献祭达到该数量后生效，目标每穿戴一件盔甲，伤害增加 {@link #CORROSION_BONUS_PER_PIECE}。 */
    public static final int CORROSION_REQUIRED = 64;
    /** 风蚀：累计献祭达到该数量后生效，目标每缺少一件盔甲，伤害增加 {@link #EROSION_BONUS_PER_MISSING}。 */
    public static final int EROSION_REQUIRED = 64;
    /** 反击：累计献祭达到该数量后生效，对记录的反击目标伤害提升。 */
    public static final int COUNTER_STRIKE_REQUIRED = 64;
    /** 月步：累计献祭达到该数量后生效。 */
    public static final int MOONWALK_REQUIRED = 6;
    /** 传送：累计献祭达到该数量后生效，周围实体无法使用词条传送能力。 */
    public static final int TELEPORT_REQUIRED = 8;
    /** 摄魂（dementor）：默认所需累计献祭数量。 */
    public static final int DEMENTOR_REQUIRED = 1024;
    /** 破魔（dispell）：默认所需累计献祭数量。 */
    public static final int DISPELL_REQUIRED = 1024;
    /** 腐蚀：每穿戴一件盔甲的伤害加成比例。 */
    public static final double CORROSION_BONUS_PER_PIECE = 0.2;
    /** 风蚀：每缺少一件盔甲的伤害加成比例。 */
    public static final double EROSION_BONUS_PER_MISSING = 0.25;
    /** 反击：对反击目标的伤害提升比例（50%）。 */
    public static final double COUNTER_STRIKE_BONUS = 0.5;
    /** 嗜魔：目标每持有 1 种增益效果、每阶段带来的伤害提升比例（5%）。 */
    public static final double DRAIN_BONUS_PER_BUFF_PER_STAGE = 0.05;
    /** 重力：作用的周围方格范围。 */
    public static final int GRAVITY_AURA_RANGE = 10;
    /** 传送：传送禁用作用的周围方格范围。 */
    public static final int TELEPORT_AURA_RANGE = 16;
    /** 复印（reprint）：每累计献祭该数量触发一次改造。 */
    public static final int REPRINT_INTERVAL = 8;
    /** 复印：生效时提升已有附魔等级的概率（否则随机附加一个附魔）。 */
    public static final double REPRINT_UPGRADE_PROB = 0.7;
    /** 复印：附魔等级上限。 */
    public static final int REPRINT_MAX_LEVEL = 255;
    /** 复印：待生效改造次数的 NBT 键。 */
    public static final String TAG_REPRINT_PENDING = "world_devourer_reprint_pending";
    /** 排斥：累计献祭达到该数量后生效。 */
    public static final int REPELLING_REQUIRED = 64;
    /** 排斥：攻击距离>该方格时生效。 */
    public static final int REPELLING_RANGE = 8;
    /** 排斥：距离每超出 1 格，伤害提升比例。 */
    public static final double REPELLING_BONUS_PER_BLOCK = 0.08;
    /** 吸引：累计献祭达到该数量后生效。 */
    public static final int PULLING_REQUIRED = 64;
    /** 吸引：攻击距离<该方格时生效。 */
    public static final int PULLING_RANGE = 5;
    /** 吸引：距离每接近 1 格，伤害提升比例。 */
    public static final double PULLING_BONUS_PER_BLOCK = 0.2;

    /** 杀戮光环：作用范围（方格）。 */
    public static final int KILLER_AURA_RANGE = 8;
    /** 杀戮光环：第 1 档数量上限与每个词条提供的魔法伤害。 */
    public static final int KILLER_AURA_TIER1_CAP = 100;
    /**
     * The two tier caps also serve as band limits for fiery, freezing, shulker and grenade in
     * aggregateBonuses. Changing them shifts those curves too, not just killer aura.
     */
    public static final double KILLER_AURA_TIER1_DMG = 10.0;
    /** 杀戮光环：第 2 档数量上限与每个词条提供的魔法伤害。 */
    public static final int KILLER_AURA_TIER2_CAP = 10000;
    /**
     * Tier 2 covers counts 101 to 10000, which is 9900 items at this rate.
     */
    public static final double KILLER_AURA_TIER2_DMG = 1.0;
    /** 杀戮光环：第 3 档每个词条提供的魔法伤害。 */
    public static final double KILLER_AURA_TIER3_DMG = 0.2;

    /** 诸神黄昏：每阶段全属性加成比例。 */
    public static final double RAGNAROK_ALL_ATTR_PER_STAGE = 0.04;
    /** 领主：每阶段随从增伤提升比例。 */
    public static final double MASTER_MINION_BONUS_PER_STAGE = 0.4;
    /** 虚弱（weakness）：力量等级上限。 */
    public static final int WEAKNESS_MAX_STRENGTH_LEVEL = 255;
    /** 业火：每阶段火焰/冰霜伤害提升比例。 */
    public static final double HELLFIRE_BONUS_PER_STAGE = 0.4;

    // 属性 ID 常量
    private static final String ATTR_MAX_HEALTH = "minecraft:generic.max_health";
    /**
     * add builds a ResourceLocation from these strings on every call. Those locations become the
     * keys of the map returned by aggregateBonuses.
     */
    private static final String ATTR_ARMOR = "minecraft:generic.armor";
    private static final String ATTR_ARMOR_TOUGHNESS = "minecraft:generic.armor_toughness";
    private static final String ATTR_MOVEMENT_SPEED = "minecraft:generic.movement_speed";
    private static final String ATTR_FIRE_DAMAGE = "attributeslib:fire_damage";
    private static final String ATTR_COLD_DAMAGE = "attributeslib:cold_damage";
    private static final String ATTR_BOW_STRENGTH = "l2damagetracker:bow_strength";
    private static final String ATTR_EXPLOSION_DAMAGE = "l2damagetracker:explosion_damage";
    /** 生长（growth，阶段性）：强壮。 */
    private static final String ATTR_STRONG = "blessingofpandora:strong";
    /** 摄魂（dementor）：授予自身的物理抗性属性。 */
    private static final String ATTR_PHYSICAL_RESISTANCE = "icy_lib:physical_resistance";
    /** 破魔（dispell）：授予自身的魔法抗性属性。 */
    private static final String ATTR_MAGIC_RESISTANCE = "icy_lib:magic_resistance";
    /** 现实压制（reality，阶段性）：现实指数。 */
    private static final String ATTR_REALITY_INDEX = "curseofpandora:reality_index";

    /**
     * Display names, and also the source of TRAIT_ITEM_IDS. Adding an ID here makes its item
     * accepted by isTraitItem even without the item tag.
     */
    private static final Map<String, String> TRAIT_NAMES = new HashMap<>();
    static {
        TRAIT_NAMES.put(TANK, "重装");
        TRAIT_NAMES.put(SPEEDY, "神速");
        TRAIT_NAMES.put(PROTECTION, "保护");
        TRAIT_NAMES.put(INVISIBLE, "隐身");
        TRAIT_NAMES.put(FIERY, "烈焰");
        TRAIT_NAMES.put(REGEN, "再生");
        TRAIT_NAMES.put(ADAPTIVE, "适应");
        TRAIT_NAMES.put(REFLECT, "反射");
        TRAIT_NAMES.put(SHULKER, "潜影");
        TRAIT_NAMES.put(GRENADE, "榴弹");
        TRAIT_NAMES.put(CORROSION, "腐蚀");
        TRAIT_NAMES.put(EROSION, "风蚀");
        TRAIT_NAMES.put(GROWTH, "生长");
        TRAIT_NAMES.put(SPLIT, "分裂");
        TRAIT_NAMES.put(DRAIN, "嗜魔");
        TRAIT_NAMES.put(COUNTER_STRIKE, "反击");
        TRAIT_NAMES.put(GRAVITY, "重力");
        TRAIT_NAMES.put(MOONWALK, "月步");
        // IDs entered only as literals, such as arena, undying and the effect names below, have no
        // TRAIT_TYPES entry. They are therefore STAGED and capped at 2048 offerings.
        TRAIT_NAMES.put("l2hostility:arena", "领域");
        TRAIT_NAMES.put("l2hostility:dementor", "摄魂");
        TRAIT_NAMES.put("l2hostility:dispell", "破魔");
        TRAIT_NAMES.put("l2hostility:undying", "不死");
        TRAIT_NAMES.put(TELEPORT, "传送");
        TRAIT_NAMES.put(REPELLING, "排斥");
        TRAIT_NAMES.put(PULLING, "吸引");
        TRAIT_NAMES.put(REPRINT, "复印");
        TRAIT_NAMES.put(KILLER_AURA, "杀戮光环");
        TRAIT_NAMES.put(RAGNAROK, "诸神黄昏");
        TRAIT_NAMES.put(MASTER, "领主");
        TRAIT_NAMES.put(WEAKNESS, "虚弱");
        TRAIT_NAMES.put(SLOWNESS, "流沙");
        TRAIT_NAMES.put("l2hostility:poison", "剧毒");
        TRAIT_NAMES.put("l2hostility:wither", "凋零");
        TRAIT_NAMES.put("l2hostility:levitation", "升空");
        TRAIT_NAMES.put("l2hostility:blindness", "致盲");
        TRAIT_NAMES.put("l2hostility:nausea", "扭曲");
        TRAIT_NAMES.put(HELLFIRE, "业火");
        TRAIT_NAMES.put(FREEZING, "寒流");
        TRAIT_NAMES.put("l2hostility:cursed", "诅咒");
        // This block must stay above the TRAIT_ITEM_IDS declaration. Static initializers run in
        // textual order, so moving it below would copy an empty map.
        TRAIT_NAMES.put(REALITY, "现实压制");
    }

    /** 已知词条物品ID（标签未识别时的兜底集合）。 */
    public static final Set<String> TRAIT_ITEM_IDS = Set.copyOf(TRAIT_NAMES.keySet());

    /**
     * Only non-staged traits are listed here; getTraitType returns STAGED for anything missing,
     * including unknown IDs.
     */
    private static final Map<String, TraitType> TRAIT_TYPES = new HashMap<>();
    /**
     * Mutable after load: applyConfigCaps overwrites the dementor and dispell entries. For IDs
     * without an override, getOfferingCap reads ONE_SHOT traits from here.
     */
    private static final Map<String, Integer> ONE_SHOT_CAPS = new HashMap<>();
    static {
        // 持续性词条
        TRAIT_TYPES.put(FIERY, TraitType.CONTINUOUS);
        TRAIT_TYPES.put(SHULKER, TraitType.CONTINUOUS);
        TRAIT_TYPES.put(GRENADE, TraitType.CONTINUOUS);
        TRAIT_TYPES.put(REPRINT, TraitType.CONTINUOUS);   // 复印：每8个触发一次改造
        TRAIT_TYPES.put(FREEZING, TraitType.CONTINUOUS);
        TRAIT_TYPES.put(WEAKNESS, TraitType.CONTINUOUS);   // 虚弱：献祭数为完全平方数时生效
        TRAIT_TYPES.put(KILLER_AURA, TraitType.CONTINUOUS);
        // 独性词条（一次性）
        TRAIT_TYPES.put(INVISIBLE, TraitType.ONE_SHOT);
        TRAIT_TYPES.put(CORROSION, TraitType.ONE_SHOT);
        TRAIT_TYPES.put(EROSION, TraitType.ONE_SHOT);
        TRAIT_TYPES.put(COUNTER_STRIKE, TraitType.ONE_SHOT);
        TRAIT_TYPES.put(MOONWALK, TraitType.ONE_SHOT);
        TRAIT_TYPES.put("l2hostility:dementor", TraitType.ONE_SHOT);
        TRAIT_TYPES.put("l2hostility:dispell", TraitType.ONE_SHOT);
        TRAIT_TYPES.put(TELEPORT, TraitType.ONE_SHOT);
        TRAIT_TYPES.put(REPELLING, TraitType.ONE_SHOT);
        TRAIT_TYPES.put(PULLING, TraitType.ONE_SHOT);

        // 独性词条阈值（一次性生效所需累计献祭）
        ONE_SHOT_CAPS.put(INVISIBLE, INVISIBLE_REQUIRED);
        ONE_SHOT_CAPS.put(CORROSION, CORROSION_REQUIRED);
        ONE_SHOT_CAPS.put(EROSION, EROSION_REQUIRED);
        ONE_SHOT_CAPS.put(COUNTER_STRIKE, COUNTER_STRIKE_REQUIRED);
        ONE_SHOT_CAPS.put(MOONWALK, MOONWALK_REQUIRED);
        // Built-in starting value only; a later applyConfigCaps call replaces it with the
        // configured number.
        ONE_SHOT_CAPS.put("l2hostility:dementor", DEMENTOR_REQUIRED);
        ONE_SHOT_CAPS.put("l2hostility:dispell", DISPELL_REQUIRED);
        ONE_SHOT_CAPS.put(TELEPORT, TELEPORT_REQUIRED);
        ONE_SHOT_CAPS.put(REPELLING, REPELLING_REQUIRED);
        ONE_SHOT_CAPS.put(PULLING, PULLING_REQUIRED);
    }

    // 可配置上限层（服务器 config）：一次吞食上限覆写表，整表替换。
    private static volatile Map<String, Integer> CAP_OVERRIDES = Collections.emptyMap();

    /**
     * A null ID also yields STAGED, because a HashMap lookup with a null key simply finds nothing
     * and getOrDefault returns the default.
     */
    public static TraitType getTraitType(String traitId) {
        return TRAIT_TYPES.getOrDefault(traitId, TraitType.STAGED);
    }

    /**
     * 应用服务器 config 的可配置上限：更新摄魂/破魔的独性阈值，
     * 并整表替换供 {@link #getOfferingCap} 读取的覆写表（null 视为空表）。
     */
    public static void applyConfigCaps(int dementorRequired, int dispellRequired,
                                       Map<String, Integer> capOverrides) {
        // These puts change the shared map in place. From then on every getOfferingCap call for
        // these two IDs uses the new values, unless a positive override is set.
        ONE_SHOT_CAPS.put("l2hostility:dementor", dementorRequired);
        ONE_SHOT_CAPS.put("l2hostility:dispell", dispellRequired);
        // The whole override map is swapped in one volatile write, so readers switch from the old
        // table to the new one in a single step rather than entry by entry.
        CAP_OVERRIDES = capOverrides == null ? Collections.emptyMap() : capOverrides;
    }

    /**
     * 获取指定词条的献祭上限。
     * 持续性：{@link Integer#MAX_VALUE}，独性：{@link #ONE_SHOT_CAPS}，阶段性：最后一阶阈值。
     * {@link #CAP_OVERRIDES} 中的正值优先生效。
     */
    public static int getOfferingCap(String traitId) {
        // A positive override beats every type-based cap, while zero, negative or missing entries
        // fall through to the type. Example: an override of 100 for tank gives 100 instead of
        // 2048.
        Integer over = CAP_OVERRIDES.get(traitId);
        if (over != null && over > 0) return over;
        switch (getTraitType(traitId)) {
            case CONTINUOUS:  return Integer.MAX_VALUE;
            // A ONE_SHOT ID with no cap entry would be unlimited; every ONE_SHOT type registered
            // above has a matching cap.
            case ONE_SHOT:    return ONE_SHOT_CAPS.getOrDefault(traitId, Integer.MAX_VALUE);
            case STAGED:
            // STAGED traits cap at the last threshold, which is 2048 in both tables, so offerings
            // beyond the final stage are refused.
            default:          return getThresholds(traitId)[getThresholds(traitId).length - 1];
        }
    }

    /** 判断某个物品是否为有效词条物品（标签优先，物品ID兜底）。 */
    public static boolean isTraitItem(ItemStack stack) {
        // The tag check runs first. The fallback then accepts only registry IDs that appear as
        // keys of TRAIT_NAMES.
        if (stack.m_41619_()) return false;
        if (stack.m_204117_(TRAIT_ITEM_TAG)) return true;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return rl != null && TRAIT_ITEM_IDS.contains(rl.toString());
    }

    /**
     * The returned string is the trait ID used by every other method. It is null only when the
     * item has no registry key, and tryTraitOffering rejects that case.
     */
    public static String getTraitId(ItemStack stack) {
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return rl == null ? null : rl.toString();
    }

    /**
     * Falls back to the raw ID, so traits without a display name still show something readable.
     */
    public static String getTraitName(String traitId) {
        return TRAIT_NAMES.getOrDefault(traitId, traitId);
    }

    // ════════════════ 词条次数存储（复合标签 词条ID → 累计献祭次数） ════════════════

    /**
     * 获取合约的词条计数映射。返回新建 map，修改不回写。
     * 若只存在旧键 {@link #TAG_LEGACY_OFFERED}，先将其迁移到新复合标签（每项计数=1）。
     */
    public static Map<String, Integer> getCounts(ItemStack stack) {
        Map<String, Integer> result = new HashMap<>();
        if (stack.m_41619_()) return result;
        CompoundTag tag = stack.m_41784_();
        // 懒迁移：旧键转入新复合标签（计数=1）
        if (!tag.m_128441_(TAG_TRAIT_COUNTS) && tag.m_128441_(TAG_LEGACY_OFFERED)) {
            ListTag legacy = tag.m_128437_(TAG_LEGACY_OFFERED, 8); // 8 = 字符串标签类型
            CompoundTag counts = new CompoundTag();
            for (int i = 0; i < legacy.size(); i++) {
                // Duplicate names in the legacy list collapse into one key with count 1.
                counts.m_128405_(legacy.m_128778_(i), 1);
            }
            tag.m_128365_(TAG_TRAIT_COUNTS, counts);
        }
        // Reading happens after migration, so a stack migrated in this call returns its counts
        // straight away.
        if (tag.m_128441_(TAG_TRAIT_COUNTS)) {
            CompoundTag counts = tag.m_128469_(TAG_TRAIT_COUNTS);
            for (String k : counts.m_128431_()) {
                result.put(k, counts.m_128451_(k));
            }
        }
        return result;
    }

    /**
     * A trait missing from the map reads as 0. Each call rebuilds the whole map through getCounts,
     * which is why aggregateBonuses fetches the map once instead.
     */
    public static int getCount(ItemStack stack, String traitId) {
        return getCounts(stack).getOrDefault(traitId, 0);
    }

    /**
     * 累加指定词条的累计献祭次数并写回 NBT。
     *
     * @return 写回后的累计次数；失败（参数非法/物品为空）返回 -1
     */
    public static int addTraitCount(ItemStack stack, String traitId, int amount) {
        // Zero and negative amounts are rejected, so this method can only raise a count.
        if (stack.m_41619_() || traitId == null || amount <= 0) return -1;
        CompoundTag tag = stack.m_41784_();
        // Reuses the existing compound when there is one, or starts a new one. The put below
        // stores it back, which is what makes a newly created compound persist.
        CompoundTag counts = tag.m_128441_(TAG_TRAIT_COUNTS)
                ? tag.m_128469_(TAG_TRAIT_COUNTS) : new CompoundTag();
        // A missing key starts from 0; for example, a first offering of 5 stores 5. The sum is not
        // clamped here, and tryTraitOffering keeps it within the cap by passing at most the
        // remaining room.
        int next = counts.m_128451_(traitId) + amount;
        counts.m_128405_(traitId, next);
        tag.m_128365_(TAG_TRAIT_COUNTS, counts);
        return next;
    }

    /** 已献祭词条种类数。 */
    public static int getOfferedTraitCount(ItemStack stack) {
        // Counts distinct keys, which includes entries created by legacy migration.
        return getCounts(stack).size();
    }

    /**
     * 词条献祭：把手中词条物品累计献祭入契约，吞食量不超过 {@link #getOfferingCap(String)}，
     * 上限之外的物品保留在手上；创造模式不消耗物品并直接补满至上限。
     *
     * @return 成功后的累计次数（>=1），失败（仅客户端/物品不匹配/已达上限）返回 -1
     */
    public static int tryTraitOffering(Player player, ItemStack heldItem, ItemStack contractStack) {
        // The side check makes client calls return -1, as the method's contract states, so only
        // the server path writes counts or takes items.
        if (player.m_9236_().m_5776_()) return -1;
        if (heldItem.m_41619_() || contractStack.m_41619_()) return -1;
        if (!isTraitItem(heldItem)) return -1;

        String traitId = getTraitId(heldItem);
        if (traitId == null) return -1;

        int cap = getOfferingCap(traitId);
        int current = getCount(contractStack, traitId);
        // Example: a one-shot cap of 64 with 64 already offered is refused here, before anything
        // is consumed.
        if (current >= cap) return -1;

        int room = cap - current;
        // Survival players offer at most their stack size; creative fills the whole gap. Example:
        // cap 64, current 60 and 10 held give room 4 and offered 4, leaving 6 in hand. For a
        // CONTINUOUS trait, creative raises the count straight to Integer.MAX_VALUE.
        int offered = player.m_7500_() ? room : Math.min(heldItem.m_41613_(), room);
        if (offered <= 0) return -1;

        // The count is written before the held stack shrinks. In survival the shrink uses the same
        // offered amount, so the items lost equal the increase recorded.
        int next = addTraitCount(contractStack, traitId, offered);
        // addTraitCount returns -1 on rejected input, and this check turns that into a failure
        // before any item is taken.
        if (next < OFFERING_COST) return -1;
        if (!player.m_7500_()) heldItem.m_41774_(offered);
        return next;
    }

    // ════════════════ 阶段性/持续性效果计算 ════════════════

    /** 获取某阶段性词条实际使用的阶段阈值表（保护与重力为 4 阶段）。 */
    public static int[] getThresholds(String traitId) {
        // Protection and gravity share the four-step table that starts at 8, so a single offering
        // gives them no stage. The shared constant array itself is returned.
        if (PROTECTION.equals(traitId)) return PROTECTION_THRESHOLDS;
        if (GRAVITY.equals(traitId)) return PROTECTION_THRESHOLDS;
        return DEFAULT_THRESHOLDS;
    }

    /** 阶段性词条阶段 {@code stage = count 跨过的阈值个数}。 */
    public static int stageOf(String traitId, int count) {
        // Counts thresholds met from the lowest, stopping at the first unmet one; the tables are
        // ascending, so this equals the number met. Example: count 70 gives 3 on the default table
        // (1, 8, 64) and 2 on the protection table (8, 64); count 0 gives 0.
        int stage = 0;
        for (int t : getThresholds(traitId)) {
            if (count >= t) stage++;
            else break;
        }
        return stage;
    }

    /** 三档分段累计：1~cap1 每个 a1，cap1+1~cap2 每个 a2，其余每个 a3。 */
    private static double tieredTotal(int count, int cap1, double a1, int cap2, double a2, double a3) {
        // Zero or negative counts contribute nothing.
        if (count <= 0) return 0.0;
        if (count <= cap1) return count * a1;
        // Example with the killer-aura rates: 150 gives 100×10 + 50×1 = 1050, and 20000 gives 1000
        // + 9900×1 + 10000×0.2 = 12900.
        double v = cap1 * a1;
        if (count <= cap2) return v + (count - cap1) * a2;
        return v + (cap2 - cap1) * a2 + (count - cap2) * a3;
    }

    /** 杀戮光环：按献祭数量分档累计的每秒魔法伤害。 */
    public static double getKillerAuraDamage(int count) {
        // Feeds the killer-aura caps and rates into tieredTotal; for example, 100 offerings give
        // 1000 per second.
        return tieredTotal(count, KILLER_AURA_TIER1_CAP, KILLER_AURA_TIER1_DMG,
                KILLER_AURA_TIER2_CAP, KILLER_AURA_TIER2_DMG, KILLER_AURA_TIER3_DMG);
    }

    // ════════════════ 属性收集 ════════════════

    /**
     * 计算世界吞噬者契约应施加的属性修饰符。
     *
     * @param contractStack 契约物品
     * @return 属性ID → 三种操作符的总和数组（下标见 {@link #add}；未出现的属性不存在）。
     */
    public static Map<ResourceLocation, double[]> aggregateBonuses(ItemStack contractStack) {
        Map<ResourceLocation, double[]> result = new HashMap<>();
        if (contractStack.m_41619_()) return result;
        // The counts map is fetched once, and each trait is read with a default of 0, so traits
        // with no offerings add nothing.
        Map<String, Integer> counts = getCounts(contractStack);

        //   重装：生命值 +0.4×阶段（乘法），护甲 +20×阶段、盔甲韧性 +10×阶段
        int tankStage = stageOf(TANK, counts.getOrDefault(TANK, 0));
        // Example: a tank count of 70 gives stage 3, which adds 1.2 max health in the
        // base-multiply slot and 60 armor and 30 toughness in the additive slot.
        if (tankStage > 0) {
            add(result, ATTR_MAX_HEALTH, 0.4 * tankStage, 1);
            add(result, ATTR_ARMOR, 20.0 * tankStage, 0);
            add(result, ATTR_ARMOR_TOUGHNESS, 10.0 * tankStage, 0);
        }
        //   神速：移动速度 +0.1×阶段（乘法）
        int speedyStage = stageOf(SPEEDY, counts.getOrDefault(SPEEDY, 0));
        if (speedyStage > 0) {
            add(result, ATTR_MOVEMENT_SPEED, 0.1 * speedyStage, 1);
        }

        //   烈焰（持续性，三档）：火焰伤害
        double fire = tieredTotal(counts.getOrDefault(FIERY, 0), KILLER_AURA_TIER1_CAP, 1.0, KILLER_AURA_TIER2_CAP, 0.5, 0.1);
        // The 1e-9 check skips zero totals, so no attribute entry is created for an unoffered
        // trait. Fiery has its own rates of 1, 0.5 and 0.1 but uses the killer-aura band limits;
        // for example, 150 gives 100 + 25 = 125.
        if (fire > 1e-9) add(result, ATTR_FIRE_DAMAGE, fire, 0);

        //   潜影（持续性，三档）：弹射物伤害
        double arrow = tieredTotal(counts.getOrDefault(SHULKER, 0), KILLER_AURA_TIER1_CAP, 0.01, KILLER_AURA_TIER2_CAP, 0.001, 0.0001);
        // Example: 100 shulker offerings give 100×0.01 = 1.0 bow strength; 10000 give 1.0 +
        // 9900×0.001 = 10.9.
        if (arrow > 1e-9) add(result, ATTR_BOW_STRENGTH, arrow, 0);
        //   榴弹（持续性，三档）：爆炸伤害
        double explosion = tieredTotal(counts.getOrDefault(GRENADE, 0), KILLER_AURA_TIER1_CAP, 0.01, KILLER_AURA_TIER2_CAP, 0.001, 0.0001);
        if (explosion > 1e-9) add(result, ATTR_EXPLOSION_DAMAGE, explosion, 0);

        // 业火（阶段性）：火焰与冰霜伤害各 +40%×阶段（独立乘区）
        int hellStage = stageOf(HELLFIRE, counts.getOrDefault(HELLFIRE, 0));
        if (hellStage > 0) {
            // Slot 2 keeps hellfire apart from fiery's additive amount on the same fire attribute,
            // so both apply together; at full stage each slot holds 2.0.
            add(result, ATTR_FIRE_DAMAGE, HELLFIRE_BONUS_PER_STAGE * hellStage, 2);
            add(result, ATTR_COLD_DAMAGE, HELLFIRE_BONUS_PER_STAGE * hellStage, 2);
        }
        // 寒流（持续性，三档）：冰霜伤害
        double frost = tieredTotal(counts.getOrDefault(FREEZING, 0), KILLER_AURA_TIER1_CAP, 1.0, KILLER_AURA_TIER2_CAP, 0.5, 0.1);
        // Mirrors fiery on the cold attribute; its additive amount shares one array with
        // hellfire's total-multiply entry.
        if (frost > 1e-9) add(result, ATTR_COLD_DAMAGE, frost, 0);

        //   生长：强壮 +0.1×阶段
        int growthStage = stageOf(GROWTH, counts.getOrDefault(GROWTH, 0));
        if (growthStage > 0) {
            add(result, ATTR_STRONG, 0.1 * growthStage, 0);
        }

        //   摄魂/破魔（独性，阈值取自配置）：自身获得物理/魔法抗性 +1.0
        if (counts.getOrDefault(DEMENTOR, 0) >= WorldDevourerConfig.DEMENTOR_REQUIRED) {
            add(result, ATTR_PHYSICAL_RESISTANCE, 1.0, 0);
        }
        if (counts.getOrDefault(DISPELL, 0) >= WorldDevourerConfig.DISPELL_REQUIRED) {
            add(result, ATTR_MAGIC_RESISTANCE, 1.0, 0);
        }

        // 现实压制（阶段性）：现实指数 +1×阶段
        int reality = stageOf(REALITY, counts.getOrDefault(REALITY, 0));
        if (reality > 0) {
            // Adds the stage number itself, so full stage gives a reality index of +5.
            add(result, ATTR_REALITY_INDEX, reality, 0);
        }
        return result;
    }

    /** 操作符索引：0=加法，1=基础值乘法，2=总值乘法。 */
    private static void add(Map<ResourceLocation, double[]> map, String attrId, double amount, int opIdx) {
        // One three-slot array per attribute, created on first use. Repeated calls sum into the
        // same slot, which is how fire and cold collect contributions from two traits each.
        double[] arr = map.computeIfAbsent(new ResourceLocation(attrId), k -> new double[3]);
        arr[opIdx] += amount;
    }

    /**
     * 计算契约计数映射的签名（按词条ID排序的 id:count，以逗号串联），
     * 用于检测计数是否发生变化。
     */
    public static String buildCountsSignature(ItemStack contractStack) {
        // The TreeMap orders entries by ID, so the signature does not depend on HashMap iteration
        // order. Example: tank 8 and fiery 3 give l2hostility:fiery:3,l2hostility:tank:8, and a
        // stack with no counts gives an empty string.
        TreeMap<String, Integer> sorted = new TreeMap<>(getCounts(contractStack));
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Integer> e : sorted.entrySet()) {
            parts.add(e.getKey() + ":" + e.getValue());
        }
        return String.join(",", parts);
    }

    /**
     * 统一增伤词条的伤害修正值（加算叠加），调用方将其乘入最终伤害。
     *
     * @param targetArmorPieces  目标穿戴盔甲件数（0~4）
     * @param isCounterTarget    目标是否即反击锁定的攻击者
     * @param targetBuffCount    目标当前增益数（嗜魔）
     * @param distance           到目标的方格距离（排斥/吸引）
     * @return 总增伤量（dmg *= (1 + 返回值)）
     */
    public static double computeAttackBonus(ItemStack contractStack, int targetArmorPieces,
                                            boolean isCounterTarget, int targetBuffCount, double distance) {
        double bonus = 0;
        if (contractStack.m_41619_()) return bonus;
        // 腐蚀：每穿戴一件盔甲 +20%
        if (getCount(contractStack, CORROSION) >= CORROSION_REQUIRED) {
            // Armor pieces are clamped to 0–4; for example, 2 pieces give 0.4.
            bonus += CORROSION_BONUS_PER_PIECE * Math.min(4, Math.max(0, targetArmorPieces));
        }
        // 风蚀：每缺少一件盔甲 +25%
        if (getCount(contractStack, EROSION) >= EROSION_REQUIRED) {
            // The missing count is clamped as well: 6 pieces give 4−6 = −2, which is raised to 0.
            // With both traits and 2 pieces, the total is 0.4 + 0.5 = 0.9.
            bonus += EROSION_BONUS_PER_MISSING * Math.min(4, Math.max(0, 4 - targetArmorPieces));
        }
        // 反击：对反击目标 +50%
        if (isCounterTarget && getCount(contractStack, COUNTER_STRIKE) >= COUNTER_STRIKE_REQUIRED) {
            // Needs both the caller's flag and the count; the caller decides which entity is the
            // counter target.
            bonus += COUNTER_STRIKE_BONUS;
        }
        // 嗜魔（阶段性）：目标每持有 1 种增益 +5%×阶段
        int drainStage = stageOf(DRAIN, getCount(contractStack, DRAIN));
        // Example: stage 5 against a target with 4 buffs gives 0.05×5×4 = 1.0.
        if (drainStage > 0 && targetBuffCount > 0) {
            bonus += DRAIN_BONUS_PER_BUFF_PER_STAGE * drainStage * targetBuffCount;
        }
        // 排斥：距离>8 时每远离一格 +8%
        if (getCount(contractStack, REPELLING) >= REPELLING_REQUIRED && distance > REPELLING_RANGE) {
            // The strict comparison and the floor mean 8.5 blocks gives 8−8 = 0, while 11.7 gives
            // 3 blocks, or 0.24.
            int blocks = (int) Math.floor(distance) - REPELLING_RANGE;
            bonus += REPELLING_BONUS_PER_BLOCK * Math.max(0, blocks);
        }
        // 吸引：距离<5 时每靠近一格 +20%
        if (getCount(contractStack, PULLING) >= PULLING_REQUIRED && distance < PULLING_RANGE) {
            // Distance 1.3 floors to 1, giving 4 blocks and 0.8; distance 0.4 floors to 0, giving
            // 5 blocks and 1.0, the largest value for non-negative distances.
            int blocks = PULLING_RANGE - (int) Math.floor(distance);
            bonus += PULLING_BONUS_PER_BLOCK * Math.max(0, blocks);
        }
        // All terms are added together; callers scale damage by 1 plus this value, so 0 leaves
        // damage unchanged.
        return bonus;
    }

    // ════════════════ 复印（reprint）：副手附魔 ════════════════

    /** 契约上待生效的复印改造次数。 */
    public static int getReprintPending(ItemStack contractStack) {
        if (contractStack.m_41619_()) return 0;
        // The pending count sits directly on the stack tag under its own key, separate from the
        // trait counts.
        return contractStack.m_41784_().m_128451_(TAG_REPRINT_PENDING);
    }

    /** 调整待生效改造次数：正数累加，负数消耗。 */
    public static void addReprintPending(ItemStack contractStack, int amount) {
        if (contractStack.m_41619_() || amount == 0) return;
        CompoundTag tag = contractStack.m_41784_();
        // Adds the signed amount with no clamp; applyReprintModification passes −1 only after it
        // has seen a pending count above 0.
        tag.m_128405_(TAG_REPRINT_PENDING, tag.m_128451_(TAG_REPRINT_PENDING) + amount);
    }

    /**
     * 复印生效：对执行者副手中的物品随机改造附魔——70% 提升一个已有附魔等级（上限255），
     * 否则从全部注册附魔中随机选一个附加或提升一级。成功时消耗一次待生效次数。
     *
     * @return 成功生效后的描述；无待生效次数或副手为空则返回空（不消耗待生效次数）
     */
    public static Optional<String> applyReprintModification(Player player, ItemStack contractStack) {
        if (player.m_9236_().m_5776_() || contractStack.m_41619_()) return Optional.empty();
        int n = getReprintPending(contractStack);
        // Nothing is consumed on any of these early returns, so pending changes wait for a later
        // call.
        if (n <= 0) return Optional.empty();

        ItemStack offhand = player.m_21206_();
        if (offhand.m_41619_()) return Optional.empty(); // 副手为空时保留待生效次数

        // The player's random source drives both the branch roll and the enchantment picks.
        RandomSource random = player.m_217043_();
        // The map is edited and then written back to the offhand in whichever branch succeeds.
        Map<Enchantment, Integer> enchMap = EnchantmentHelper.m_44831_(offhand);
        String action = null;

        // 70% 提升一个已有附魔等级（上限255）；仅当物品存在可提升附魔时才走此支
        boolean didUpgrade = false;
        // The roll is skipped for items with no enchantments, so a bare item always goes to the
        // random-pick branch.
        if (!enchMap.isEmpty() && random.m_188500_() < REPRINT_UPGRADE_PROB) {
            List<Enchantment> upgradable = new ArrayList<>();
            for (Map.Entry<Enchantment, Integer> e : enchMap.entrySet()) {
                // Enchantments already at 255 are excluded. If all are, didUpgrade stays false and
                // the random-pick branch runs even though the 70% roll succeeded.
                if (e.getValue() < REPRINT_MAX_LEVEL) upgradable.add(e.getKey());
            }
            if (!upgradable.isEmpty()) {
                Enchantment ench = upgradable.get(random.m_188503_(upgradable.size()));
                int newLvl = Math.min(REPRINT_MAX_LEVEL, enchMap.get(ench) + 1);
                enchMap.put(ench, newLvl);
                EnchantmentHelper.m_44865_(enchMap, offhand);
                action = "§b复印之力涌入副手——「" + ench.m_44700_(newLvl).getString() + "」§e提升至 Lv." + newLvl;
                didUpgrade = true;
            }
        }

        // 否则：从全部注册附魔中随机选一个（可为物品此前不具备的附魔）
        if (!didUpgrade) {
            // No compatibility check is made between the picked enchantment and the item. A pick
            // already at 255 still sets action and uses up a pending count, with the level
            // unchanged.
            Collection<Enchantment> all = ForgeRegistries.ENCHANTMENTS.getValues();
            if (!all.isEmpty()) {
                List<Enchantment> pool = new ArrayList<>(all);
                Enchantment pick = pool.get(random.m_188503_(pool.size()));
                int cur = enchMap.getOrDefault(pick, 0);
                int newLvl = Math.min(REPRINT_MAX_LEVEL, cur + 1);
                enchMap.put(pick, newLvl);
                EnchantmentHelper.m_44865_(enchMap, offhand);
                String name = pick.m_44700_(newLvl).getString();
                // A current level of 0 means the enchantment was absent, so the message reports a
                // new enchantment; otherwise it reports the new level.
                action = cur == 0
                        ? "§b复印之力涌入副手——附加新附魔「" + name + "」"
                        : "§b复印之力涌入副手——「" + name + "」§e提升至 Lv." + newLvl;
            }
        }
        // 附魔注册表为空时不生效，保留待生效次数
        if (action != null) {
            // Each successful call uses exactly one pending count, so several pending counts need
            // one call each.
            addReprintPending(contractStack, -1); // 消耗一次改造
        }
        return Optional.ofNullable(action);
    }

    // ════════════════ 适应（adaptive）：已记录伤害类型 ════════════════

    /** 获取契约已记录的伤害类型列表（按记录先后）。 */
    public static List<String> getAdaptiveTypes(ItemStack stack) {
        // Entries come back in stored order, oldest first, because recordAdaptiveType appends at
        // the end and trims from the front.
        List<String> result = new ArrayList<>();
        if (stack.m_41619_()) return result;
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_ADAPTIVE_TYPES)) return result;
        ListTag list = tag.m_128437_(TAG_ADAPTIVE_TYPES, 8); // 8 = 字符串标签类型
        for (int i = 0; i < list.size(); i++) {
            result.add(list.m_128778_(i));
        }
        return result;
    }

    /**
     * 记录一种伤害类型；超过上限时移除最旧的记录。
     *
     * @return 新记录了该类型返回 true；已记录或参数无效返回 false
     */
    public static boolean recordAdaptiveType(ItemStack stack, String damageType, int cap) {
        // The caller supplies cap on every call, so lowering it trims stored entries the next time
        // a new type is recorded.
        if (stack.m_41619_() || damageType == null || cap <= 0) return false;
        CompoundTag tag = stack.m_41784_();
        ListTag list = tag.m_128441_(TAG_ADAPTIVE_TYPES)
                ? tag.m_128437_(TAG_ADAPTIVE_TYPES, 8) : new ListTag();
        // A duplicate returns false and is not moved to the newest position.
        for (int i = 0; i < list.size(); i++) {
            if (damageType.equals(list.m_128778_(i))) return false;
        }
        // Example: cap 3 with a, b, c and a new d removes a, leaving b, c, d. A cap lowered from 5
        // to 2 with 5 entries removes four before adding.
        while (list.size() >= cap) {
            list.remove(0);
        }
        list.add(StringTag.m_129297_(damageType));
        // Stored back because a newly created list is not yet attached to the tag.
        tag.m_128365_(TAG_ADAPTIVE_TYPES, list);
        return true;
    }

    // ════════════════ 提示文本 ════════════════

    /**
     * 返回某词条的提示文本：阶段性给阈值与各阶段效果、
     * 独性给固定所需数量、持续性给分档规则。
     */
    public static List<String> getTooltipLines(String traitId) {
        List<String> lines = new ArrayList<>();
        // A switch on a String dereferences it, so traitId must not be null. Unknown IDs fall to
        // default and give an empty list.
        switch (traitId) {
            case TANK:
                // Many lines below are literal text, not read from the threshold tables or the
                // multipliers in aggregateBonuses, so they have to be edited by hand alongside
                // those values.
                lines.add("§7阶段性词条（1/8/64/512/2048，共5阶段）");
                lines.add("§f每阶段：最大生命值 §a+40%§f（乘法乘区）、护甲 §a+20§f、盔甲韧性 §a+10");
                lines.add("§7满阶段（累计2048）：最大生命值+200%、护甲+100、盔甲韧性+50");
                break;
            case SPEEDY:
                lines.add("§7阶段性词条（1/8/64/512/2048，共5阶段）");
                lines.add("§f每阶段：移动速度 §a+10%§f（乘法乘区）；满阶段 +50%");
                break;
            case PROTECTION:
                lines.add(
                        "§7阶段性词条（8/64/512/2048，共4阶段）");
                lines.add(
                        "§f每阶段常驻 抗性提升 BUFF：阶段I→抗性I……阶段4→§a抗性提升IV");
                break;
            case INVISIBLE:
                lines.add(
                        "§7独性词条（一次性达成）");
                // Lines built from constants, like this one, follow those constants automatically.
                lines.add(
                        "§f累计献祭 §a" + INVISIBLE_REQUIRED + " §f个后：周围 §a"
                                + INVISIBLE_AURA_RANGE + " §f格内的实体常驻发光");
                break;
            case FIERY:
                lines.add(
                        "§7持续性词条（越往后边际越小，上限21亿）");
                lines.add(
                        "§f1~100个：每个 +1 火焰伤害");
                lines.add(
                        "§f101~10000个：每个 +0.5 火焰伤害");
                lines.add(
                        "§f10001个以上：每个 +0.1 火焰伤害");
                lines.add(
                        "§8（attributeslib:fire_damage）");
                break;
            case FREEZING:
                lines.add(
                        "§7持续性词条（越往后边际越小，上限21亿）");
                lines.add(
                        "§f1~100个：每个 +1 冰霜伤害");
                lines.add(
                        "§f101~10000个：每个 +0.5 冰霜伤害");
                lines.add(
                        "§f10001个以上：每个 +0.1 冰霜伤害");
                lines.add(
                        "§8（attributeslib:cold_damage）");
                break;
            case REGEN:
                lines.add(
                        "§7阶段性词条（1/8/64/512/2048，共5阶段）");
                // Evaluates 0.01 × 100 × 5 = 5, using the number of default thresholds as the full
                // stage count.
                lines.add("§f每秒恢复 阶段数×1% 总生命；满阶段每秒恢复 §a" +
                        (int) (REGEN_RATIO_PER_STAGE * 100 * DEFAULT_THRESHOLDS.length) + "%§f 总生命");
                break;
            case ADAPTIVE:
                lines.add("§7阶段性词条（1/8/64/512/2048，共5阶段）");
                lines.add("§f受击时记录伤害类型（上限=阶段数，新类型顶替最旧）");
                // The int cast truncates the percentage toward zero.
                lines.add("§f受到已记录类型的伤害 §a-" + (int) (ADAPTIVE_REDUCTION * 100) + "%");
                break;
            case REFLECT:
                lines.add("§7阶段性词条（1/8/64/512/2048，共5阶段）");
                lines.add(
                        "§f受击时反弹所受伤害的 阶段数×0.1% §f为魔法伤害（满阶段0.5%）");
                break;
            case SHULKER:
                lines.add(
                        "§7持续性词条（越往后边际越小，上限21亿）");
                lines.add(
                        "§f1~100个：每个 +0.01 弹射物伤害");
                lines.add(
                        "§f101~10000个：每个 +0.001 弹射物伤害");
                lines.add(
                        "§f10001个以上：每个 +0.0001 弹射物伤害");
                lines.add(
                        "§8（l2damagetracker:bow_strength）");
                break;
            case GRENADE:
                lines.add("§7持续性词条（越往后边际越小，上限21亿）");
                lines.add("§f1~100个：每个 +0.01 爆炸伤害");
                lines.add("§f101~10000个：每个 +0.001 爆炸伤害");
                lines.add("§f10001个以上：每个 +0.0001 爆炸伤害");
                lines.add("§8（l2damagetracker:explosion_damage）");
                break;
            case CORROSION:
                lines.add("§7独性词条（一次性达成）");
                lines.add("§f累计献祭 §a" + CORROSION_REQUIRED + " §f个后：攻击时，目标每穿戴一件盔甲（头/胸/腿/脚），伤害 §a+" +
                        (int) (CORROSION_BONUS_PER_PIECE * 100) + "%§f（最多+" + (int) (CORROSION_BONUS_PER_PIECE * 400) + "%）");
                lines.add("§8与风蚀、反击共享同一伤害乘区（加算叠加）");
                break;
            case EROSION:
                lines.add("§7独性词条（一次性达成）");
                lines.add("§f累计献祭 §a" + EROSION_REQUIRED + " §f个后：攻击时，目标每缺少一件盔甲，伤害 §a+" +
                        (int) (EROSION_BONUS_PER_MISSING * 100) + "%§f（最多+" + (int) (EROSION_BONUS_PER_MISSING * 400) + "%）");
                // This example adds corrosion and erosion for a two-piece target, the same sum
                // computeAttackBonus produces.
                lines.add("§7例：目标穿2件盔甲 → 2×20%＋2×25% = 伤害+90%");
                lines.add("§8与腐蚀、反击共享同一伤害乘区（加算叠加）");
                break;
            case GROWTH:
                lines.add("§7阶段性词条（1/8/64/512/2048，共5阶段）");
                lines.add("§f每阶段：强壮 §a+0.1§f；满阶段 +0.5");
                lines.add("§8（blessingofpandora:strong）");
                break;
            case DRAIN:
                lines.add("§7阶段性词条（1/8/64/512/2048，共5阶段）");
                lines.add("§f攻击目标时：目标每持有 §a1 §f种增益BUFF，伤害 §a+5%×阶段数");
                // Matches computeAttackBonus: 0.05 × 5 stages × 4 buffs = 1.0.
                lines.add("§7例：满阶段（阶段5）时目标持有4种增益 → 每种增益+25%，共+100%");
                lines.add("§8与腐蚀、风蚀、反击共享同一伤害乘区（加算叠加）");
                break;
            case COUNTER_STRIKE:
                lines.add("§7独性词条（一次性达成）");
                lines.add("§f累计献祭 §a" + COUNTER_STRIKE_REQUIRED + " §f个后：记录最近攻击你的实体，攻击它时伤害 §a+" +
                        (int) (COUNTER_STRIKE_BONUS * 100) + "%");
                lines.add("§f再次受到攻击后，记录重置为新的攻击者");
                lines.add("§8与腐蚀、风蚀共享同一伤害乘区（加算叠加）");
                break;
            case GRAVITY:
                lines.add("§7阶段性词条（8/64/512/2048，共4阶段）");
                lines.add("§f常驻威压：周围 §a" + GRAVITY_AURA_RANGE + " §f格内的实体获得 阶段等级 的缓慢DEBUFF");
                break;
            case MOONWALK:
                lines.add("§7独性词条（一次性达成）");
                lines.add("§f累计献祭 §a" + MOONWALK_REQUIRED + " §f个后：常驻 跳跃提升II");
                break;
            case DEMENTOR:
                lines.add("§7独性词条（一次性达成）");
                // Shows the threshold from WorldDevourerConfig, the same field aggregateBonuses
                // checks, rather than the ONE_SHOT_CAPS entry.
                lines.add("§f累计献祭 §a" + WorldDevourerConfig.DEMENTOR_REQUIRED + " §f个后：你造成的 §a物理伤害无视目标护甲与物理防御");
                lines.add("§7包括：护甲/盔甲韧性、莱特兰·恶意「摄魂」词条赋予怪物的物理减伤、");
                lines.add("§7抗性提升药水、保护类附魔");
                lines.add("§7（等价L2穿甲+破防状态；弹射物/枪械等直接构造的伤害源同样生效）");
                lines.add("§f同时自身获得 §a物理抗性 +1.0§f（来自icy_lib属性，除法减伤）");
                break;
            case DISPELL:
                lines.add("§7独性词条（一次性达成）");
                lines.add("§f累计献祭 §a" + WorldDevourerConfig.DISPELL_REQUIRED + " §f个后：你造成的 §a魔法伤害无视一切魔法防御");
                lines.add("§7包括：莱特兰·恶意「破魔」词条赋予怪物的魔法减伤、");
                lines.add("§7抗性提升药水、保护类附魔");
                lines.add("§7（等价L2破魔状态；兼容铁魔法 Iron's Spellbooks）");
                lines.add("§f同时自身获得 §a魔法抗性 +1.0§f（来自icy_lib属性，除法减伤）");
                break;
            case TELEPORT:
                lines.add("§7独性词条（一次性达成）");
                lines.add("§f累计献祭 §a" + TELEPORT_REQUIRED + " §f个后：周围 §a" + TELEPORT_AURA_RANGE +
                        " §f格内的实体无法使用词条传送能力");
                break;
            case REPELLING:
                lines.add("§7独性词条（一次性达成）");
                lines.add("§f累计献祭 §a" + REPELLING_REQUIRED + " §f个后：攻击距离 §a" + REPELLING_RANGE +
                        " §f格外的目标时，每远离 §a1 §f格伤害 §a+" + (int) (REPELLING_BONUS_PER_BLOCK * 100) + "%");
                lines.add("§8与腐蚀、风蚀、反击、吸引共享同一伤害乘区（加算叠加）");
                break;
            case PULLING:
                lines.add("§7独性词条（一次性达成）");
                lines.add("§f累计献祭 §a" + PULLING_REQUIRED + " §f个后：攻击距离 §a" + PULLING_RANGE +
                        " §f格内的目标时，每靠近 §a1 §f格伤害 §a+" + (int) (PULLING_BONUS_PER_BLOCK * 100) + "%");
                // Matches computeAttackBonus at a distance below 1 block: 5 blocks × 0.2 = 1.0.
                lines.add("§7例：贴身攻击时 5×20% = 伤害+100%");
                lines.add("§8与腐蚀、风蚀、反击、排斥共享同一伤害乘区（加算叠加）");
                break;
            case REPRINT:
                lines.add("§7持续性词条（每8个触发一次改造）");
                lines.add(
                        "§f每献祭8个：副手物品（武器/装备）被复印之力改造——");
                // The 70/30 split here is literal text; in the code the upgrade branch also falls
                // through to a random pick when nothing can be upgraded.
                lines.add("§a70%§f 提升一个已有附魔等级（上限255）；§a30%§f 随机附加一个新附魔");
                lines.add("§8副手为空时改造之力将暂存，待副手有物品后自动生效");
                break;
            case KILLER_AURA:
                lines.add("§7持续性词条（越往后边际越小，上限21亿）");
                lines.add("§f获得杀戮光环：每秒对周围 §a" + KILLER_AURA_RANGE + " §f格内的实体造成 §a分段累计 §f点原版魔法伤害");
                // The int casts drop fractions, so tier rates show as whole numbers; the tier-3
                // rate on the next line but one is printed as a double.
                lines.add("§f1~" + KILLER_AURA_TIER1_CAP + "个：每个提供 §a" + (int) KILLER_AURA_TIER1_DMG + " §f点魔法伤害");
                lines.add("§f" + (KILLER_AURA_TIER1_CAP + 1) + "~" + KILLER_AURA_TIER2_CAP + "个：每个提供 §a" + (int) KILLER_AURA_TIER2_DMG + " §f点魔法伤害");
                lines.add("§f" + (KILLER_AURA_TIER2_CAP + 1) + "个以上：每个提供 §a" + KILLER_AURA_TIER3_DMG + " §f点魔法伤害");
                // Computes 100×10 = 1000 and 1000 + 9900×1 = 10900 from the constants.
                lines.add("§7例：献祭" + KILLER_AURA_TIER1_CAP + "个 → 每秒" + (int) (KILLER_AURA_TIER1_CAP * KILLER_AURA_TIER1_DMG) + "点；献祭" + KILLER_AURA_TIER2_CAP + "个 → 每秒" + (int) (KILLER_AURA_TIER1_CAP * KILLER_AURA_TIER1_DMG + (KILLER_AURA_TIER2_CAP - KILLER_AURA_TIER1_CAP) * KILLER_AURA_TIER2_DMG) + "点");
                break;
            case SLOWNESS:
                lines.add("§7阶段性词条（1/8/64/512/2048，共5阶段）");
                lines.add("§f全阶段 §a免疫缓慢 §fDEBUFF（任何来源的缓慢效果都会被吞噬）");
                lines.add("§f常驻 迅捷 BUFF：阶段1→迅捷I……阶段5→§a迅捷V");
                break;
            case RAGNAROK:
                lines.add("§7阶段性词条（1/8/64/512/2048，共5阶段）");
                // +20% at full stage is 5 × RAGNAROK_ALL_ATTR_PER_STAGE.
                lines.add("§f每阶段：§a全属性 +4%§f（满阶段 +20%）");
                lines.add("§8与契约「索取2/馈赠3」同一全属性乘区");
                break;
            case MASTER:
                lines.add("§7阶段性词条（1/8/64/512/2048，共5阶段）");
                lines.add("§f每阶段：你的随从（驯服的狼/猫等可归属生物）造成的伤害 §a+40%");
                // ×3.0 is 1 + 5 × MASTER_MINION_BONUS_PER_STAGE.
                lines.add("§7例：满阶段随从伤害 ×3.0");
                break;
            case WEAKNESS:
                lines.add("§7持续性词条（献祭数为完全平方数 n² 时生效）");
                lines.add("§f献祭 n² 个：常驻 §a力量 n 级§f（如 64=8² → 力量VIII）");
                // 255² = 65025, matching WEAKNESS_MAX_STRENGTH_LEVEL.
                lines.add("§f上限 §a力量255 §f（献祭 65025 个）");
                break;
            case HELLFIRE:
                lines.add("§7阶段性词条（1/8/64/512/2048，共5阶段）");
                // ×3 is 1 + 5 × HELLFIRE_BONUS_PER_STAGE, matching the total-multiply slot set in
                // aggregateBonuses.
                lines.add("§f每阶段：火焰伤害、冰霜伤害 §a+40%§f（独立乘区，满阶段 ×3）");
                lines.add("§8（attributeslib:fire_damage / cold_damage，MULTIPLY_TOTAL）");
                break;
            case REALITY:
                lines.add("§7阶段性词条（1/8/64/512/2048，共5阶段）");
                lines.add("§f每阶段：§a现实指数 +1§f（满阶段 +5）");
                lines.add("§8（curseofpandora:reality_index）");
                break;
            default:
                break;
        }
        return lines;
    }

    /** 返回某词条的显示名（青色），供聊天/消息使用。 */
    public static Component traitDisplayComponent(String traitId) {
        // Unknown IDs show their raw ID through getTraitName's fallback.
        return Component.m_237113_(getTraitName(traitId)).m_130940_(ChatFormatting.AQUA);
    }
}
