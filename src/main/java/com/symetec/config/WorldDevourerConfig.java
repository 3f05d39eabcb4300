/*
 * Loads the contract's tuning values from a TOML file into public static volatile fields, which
 * other code reads directly. load() makes the config directory, then writes a commented default
 * template if the file is absent or adds keys missing from an older file, and then calls reload().
 * reload() parses the file and reads each key through type-checked getters that fall back to
 * defaults. It clamps most intervals and counts to a minimum, then hands the two sacrifice counts
 * and the [trait_caps] table to WorldDevourerTraitManager. Fields are written one by one, so
 * readers on other threads can briefly see a mix of old and new values during a reload.
 */
package com.symetec.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.symetec.SymeTec;
import com.symetec.util.WorldDevourerTraitManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * World Devourer 契约的可配置参数（TOML）。
 *
 * <p>所有数值参数集中在此，独立配置文件 {@code config/icy/world_devourer.toml}，
 * 首次运行时生成带注释的默认模板，修改后重启游戏/服务端生效。</p>
 *
 * <p>例外：词条的阶段阈值（1/8/64/512/2048）与各词条加成数值为结构性数据，
 * 内置于代码中，不在本文件配置。独占词条的上限即达成所需献祭数（摄魂/破魔
 * 已由 {@code [taken]} 表覆盖，此处再写则以本表为准）。</p>
 */
public class WorldDevourerConfig {

    /**
     * Resolved once, when the class is initialized, under the Forge config directory; load() and
     * writeDefault() both depend on this path.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("icy");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("world_devourer.toml");

    // ◆ 通用
    public static volatile boolean AUTO_EQUIP = true;
    /**
     * Each setting's default appears in three places: the field initializer, the fallback in
     * reload(), and the template in writeDefault(). Changing one default means changing all three.
     */
    public static volatile int AUTO_EQUIP_INTERVAL = 20;         // 自动佩戴检测间隔（tick，20=1秒）

    // ◆ 吞世领主 · 索取
    public static volatile double CURSE_DAMAGE_PER_LEVEL = 0.02;   // 索取1：每点诅咒附魔等级 +2%
    public static volatile int CURSE_DEPTH_PER_LEVEL = 1;          // 索取1：每点诅咒附魔等级给予的契约深度
    public static volatile double KILL_ALL_ATTR_PER_TYPE = 0.002;  // 索取2：全属性乘区每击杀1种实体类型
    public static volatile double KILL_DROP_MULTIPLIER = 2.0;      // 索取2：击杀掉落倍率（2倍=双倍掉落，向下取整）
    public static volatile double DEBUFF_RESIST_PER_LEVEL = 0.01;  // 索取3：每级DEBUFF +0.01通用抗性
    /**
     * Clamped to at least 1 in reload() and passed as the first argument of applyConfigCaps
     * together with the parsed [trait_caps] map.
     */
    public static volatile int DEMENTOR_REQUIRED = 1024;           // 索取4：摄魂词条达成所需献祭数
    public static volatile int DISPELL_REQUIRED = 1024;            // 索取4：破魔词条达成所需献祭数
    public static volatile int CAP_NOTICE_INTERVAL = 10;           // 索取4：献祭上限提示节流间隔 tick
    public static volatile int TRAIT_EFFECT_INTERVAL = 20;         // 索取4：每秒类词条效果结算间隔 tick
    public static volatile int REPRINT_MAX_PER_SECOND = 3;         // 索取4：复印词条每次结算最多消耗的改造次数
    // 馈赠6：DEBUFF 等级动态跟随的刷新间隔与持续时长 tick
    public static volatile int DEBUFF_SYNC_INTERVAL = 100;
    /**
     * The template asks for a duration at least as long as the interval, but reload() only clamps
     * each value to at least 1 on its own.
     */
    public static volatile int DEBUFF_SYNC_DURATION = 150;
    // 索取1补充：佩戴契约时铁砧附魔可突破附魔等级上限（高等级附魔书不再被压到8级），
    // 同时解除铁砧40级"过于昂贵"限制（最高仅收取39级）
    public static volatile boolean ANVIL_BYPASS_ENCHANT_CAP = true;
    // ◆ 索取5：属性乘区扣除补偿
    public static volatile boolean ATTR_DEDUCTION_COMPENSATION = true;  // 开关
    /**
     * reload() raises anything below 1.0 to 1.0; the template's upper bound of 100.0 is not
     * applied in code.
     */
    public static volatile double ATTR_DEDUCTION_FACTOR = 2.0;          // 补偿倍数（2.0=双倍补回）
    public static volatile int ATTR_DEDUCTION_INTERVAL = 10;            // 扫描间隔 tick（20=1秒）
    public static volatile boolean ATTR_DEDUCTION_LOOP_GUARD = true;    // 反馈循环检测（防暴涨）
    /**
     * Always an unmodifiable list; reload() swaps in a new reference instead of changing the old
     * one, so a reader holding the previous list never sees it change.
     */
    public static volatile List<String> ATTR_DEDUCTION_IGNORE_MODIFIERS = defaultDeductionIgnoreList();

    /** 补偿豁免名单默认值：潘多拉现实诅咒等"与我方加成同步膨胀"的负修饰符。 */
    private static List<String> defaultDeductionIgnoreList() {
        // Builds the 12 default names as each of the 4 bases crossed with each of the 3 suffixes.
        List<String> list = new ArrayList<>();
        for (String base : new String[]{"flesh", "inertia", "proximity", "metabolism"}) {
            // Base-major order, for example "flesh" + "_negate_add" gives "flesh_negate_add",
            // which matches the order of the array in the template.
            for (String suffix : new String[]{"_negate_add", "_negate_base", "_negate_total"}) {
                list.add(base + suffix);
            }
        }
        // Each call returns a new unmodifiable list, so the field and the MIGRATIONS entry never
        // share an instance.
        return Collections.unmodifiableList(list);
    }

    // ◆ 吞世领主 · 给予
    public static volatile int CURSE_SCAN_INTERVAL = 20;    // 馈赠1：物品栏诅咒附魔扫描间隔
    public static volatile int HOSTILITY_CHECK_INTERVAL = 20; // 馈赠2：非仆从实体敌对化检测间隔
    public static volatile double HOSTILITY_RANGE = 32.0;   // 馈赠2：敌对化检测范围（格）

    public static volatile double DAMAGE_TAKEN_MULTIPLIER = 3.0; // 给予3：受到所有伤害倍率
    public static volatile double INITIAL_ATTR_PENALTY = -0.5;   // 给予3：初始全属性乘区修饰（MULTIPLY_TOTAL，-0.5=×0.5；由索取2的种类加成逐渐抵消）
    public static volatile int NEUTRALIZE_THRESHOLD = 250;       // 给予3：抵消初始削减所需击杀实体种类数
    public static volatile double SUNLIGHT_DAMAGE_RATIO = 0.01;  // 给予4：日光下每tick扣除的最大生命比例
    public static volatile double LUCK_MULTIPLIER = -1.0;        // 给予5：幸运值修饰（MULTIPLY_TOTAL，-1.0=幸运×0）

    /**
     * Must run before any field is used for real values; until then, every field holds its
     * initializer default.
     */
    public static void load() {
        try {
            // The directory has to exist before writeDefault() can create the file. A failure here
            // is only logged, and the later steps report their own errors.
            Files.createDirectories(CONFIG_DIR);
        } catch (IOException e) {
            SymeTec.LOGGER.error("Failed to create config directory: {}", CONFIG_DIR, e);
        }

        // A template is written only when no file exists, so an existing file is never
        // overwritten, only added to.
        if (!Files.exists(CONFIG_FILE)) {
            writeDefault();
        } else {
            // 补齐旧版本缺失的新增配置项
            int added = TomlMigration.migrate(CONFIG_FILE, MIGRATIONS);
            // The count is the number of keys migrate added; nothing is logged when it is zero.
            if (added > 0) {
                SymeTec.LOGGER.info("Migrated {} new key(s) into {}", added, CONFIG_FILE);
            }
        }
        // Runs even when the template write failed, and then reports its own load failure.
        reload();
    }

    /**
     * 配置迁移表：旧配置文件中缺失时需补入的新增配置项。
     */
    private static final List<TomlMigration.Entry> MIGRATIONS = List.of(
            // 索取1：铁砧附魔上限/40级过昂限制解除（开关，默认 true）
            TomlMigration.Entry.of("taken", "anvil_bypass_enchant_cap", true,
                    "索取1补充：佩戴契约时铁砧附魔可突破附魔等级上限（高等级附魔书不再被压到8级），" +
                    "同时解除铁砧40级「过于昂贵」限制（最高仅收取39级）",
                    "Taken 1 extra: wearing the contract lets the anvil bypass enchantment level caps and the level-40 \"too expensive\" limit"),
            // 索取5：属性乘区扣除补偿
            TomlMigration.Entry.of("taken", "attr_deduction_compensation", true,
                    "索取5：属性乘区扣除补偿开关。开启后自动检测自身全部属性：" +
                    "加法/乘法乘区被扣除X→以|X|×倍数加回同一乘区；独立乘区被乘(1+m)→补偿使总倍率反除(1+m)倍数次",
                    "Taken 5: enable attribute-deduction compensation across all attribute operations"),
            TomlMigration.Entry.of("taken", "attr_deduction_factor", 2.0,
                    "索取5：补偿倍数（2.0=双倍补回；独立乘区0.8即相当于连除两次0.8）/ Range [1.0, 100.0]",
                    "Taken 5: compensation multiplier (2.0 = double; a ×0.8 total multiplier is effectively divided by 0.8 twice)"),
            TomlMigration.Entry.of("taken", "attr_deduction_interval", 10,
                    "索取5：属性乘区扫描间隔（tick，20tick=1秒）/ Range [1, 72000]",
                    "Taken 5: attribute deduction scan interval in ticks"),
            TomlMigration.Entry.of("taken", "attr_deduction_loop_guard", true,
                    "索取5：反馈循环检测。阻止互相叠加导致数值暴涨崩溃：" +
                    "检测来源负修饰符随补偿同步增大即冻结该补偿，来源消失后自动恢复",
                    "Taken 5: feedback-loop guard; freezes a compensation when its source negative modifier grows in lockstep with it (e.g. Pandora reality curses)"),
            TomlMigration.Entry.of("taken", "attr_deduction_ignore_modifiers", defaultDeductionIgnoreList(),
                    "索取5：补偿豁免修饰符名单（默认含潘多拉 flesh/inertia/proximity/metabolism 的 _negate_ 修饰符）",
                    "Taken 5: exact modifier-name blacklist skipped by compensation (defaults include Pandora reality-curse negation modifiers)")
    );

    /**
     * Can be called again after load() to re-read the file. Each call re-applies every field and
     * the trait caps from the current file contents.
     */
    public static void reload() {
        // try-with-resources closes the file config even when parsing or a getter throws.
        try (CommentedFileConfig config = CommentedFileConfig.builder(CONFIG_FILE).build()) {
            // Parses the whole file into memory; every get below reads this in-memory copy rather
            // than the disk.
            config.load();

            // ◆ 通用
            AUTO_EQUIP = getBool(config, "general.auto_equip", true);
            // Math.max(1, …) turns 0 or negative values into 1 tick, so an interval can never be
            // zero.
            AUTO_EQUIP_INTERVAL = Math.max(1, getInt(config, "general.auto_equip_interval", 20));

            // ◆ 吞世领主 · 索取
            CURSE_DAMAGE_PER_LEVEL = getDouble(config, "taken.curse_damage_per_level", 0.02);
            // Not clamped, so a negative or zero depth from the file is kept as written.
            CURSE_DEPTH_PER_LEVEL = getInt(config, "taken.curse_depth_per_level", 1);
            KILL_ALL_ATTR_PER_TYPE = getDouble(config, "taken.kill_all_attr_per_type", 0.002);
            KILL_DROP_MULTIPLIER = getDouble(config, "taken.kill_drop_multiplier", 2.0);
            DEBUFF_RESIST_PER_LEVEL = getDouble(config, "taken.debuff_resist_per_level", 0.01);
            // For example, dementor_required = 0 becomes 1, so reaching the trait always needs at
            // least one sacrifice.
            DEMENTOR_REQUIRED = Math.max(1, getInt(config, "taken.dementor_required", 1024));
            DISPELL_REQUIRED = Math.max(1, getInt(config, "taken.dispell_required", 1024));
            CAP_NOTICE_INTERVAL = Math.max(1, getInt(config, "taken.cap_notice_interval", 10));
            TRAIT_EFFECT_INTERVAL = Math.max(1, getInt(config, "taken.trait_effect_interval", 20));
            REPRINT_MAX_PER_SECOND = Math.max(1, getInt(config, "taken.reprint_max_per_second", 3));
            DEBUFF_SYNC_INTERVAL = Math.max(1, getInt(config, "taken.debuff_sync_interval", 100));
            DEBUFF_SYNC_DURATION = Math.max(1, getInt(config, "taken.debuff_sync_duration", 150));
            ANVIL_BYPASS_ENCHANT_CAP = getBool(config, "taken.anvil_bypass_enchant_cap", true);
            ATTR_DEDUCTION_COMPENSATION = getBool(config, "taken.attr_deduction_compensation", true);
            // For example, 0.5 in the file becomes 1.0, so compensation never adds back less than
            // was deducted.
            ATTR_DEDUCTION_FACTOR = Math.max(1.0, getDouble(config, "taken.attr_deduction_factor", 2.0));
            ATTR_DEDUCTION_INTERVAL = Math.max(1, getInt(config, "taken.attr_deduction_interval", 10));
            ATTR_DEDUCTION_LOOP_GUARD = getBool(config, "taken.attr_deduction_loop_guard", true);
            // An empty array in the file gives an empty list, which exempts no modifiers; the
            // default list is used only when the key is missing or not an array.
            ATTR_DEDUCTION_IGNORE_MODIFIERS = getStringList(config, "taken.attr_deduction_ignore_modifiers",
                    defaultDeductionIgnoreList());

            // ◆ 吞世领主 · 给予
            CURSE_SCAN_INTERVAL = Math.max(1, getInt(config, "gift.curse_scan_interval", 20));
            HOSTILITY_CHECK_INTERVAL = Math.max(1, getInt(config, "gift.hostility_check_interval", 20));
            // Not clamped, so values outside the template's stated range of 1.0 to 256.0 pass
            // through unchanged.
            HOSTILITY_RANGE = getDouble(config, "gift.hostility_range", 32.0);

            DAMAGE_TAKEN_MULTIPLIER = getDouble(config, "gift.damage_taken_multiplier", 3.0);
            INITIAL_ATTR_PENALTY = getDouble(config, "gift.initial_attr_penalty", -0.5);
            // Clamped at 0 rather than 1. With the defaults, |−0.5| / 0.002 = 250, which matches
            // this hint; if either of those two values changes, this one needs to change to stay
            // accurate.
            NEUTRALIZE_THRESHOLD = Math.max(0, getInt(config, "gift.neutralize_threshold", 250));
            SUNLIGHT_DAMAGE_RATIO = getDouble(config, "gift.sunlight_damage_ratio", 0.01);
            LUCK_MULTIPLIER = getDouble(config, "gift.luck_multiplier", -1.0);

            // 词条献祭上限覆盖（config/icy/world_devourer.toml [trait_caps]）：
            // key = 词条ID，value = 献祭上限；未列出的词条使用代码内置默认值。
            // 独占词条值 = 达成所需计数（摄魂/破魔已由上方 [taken] 表覆盖，此处再写则以本表为准）
            WorldDevourerTraitManager.applyConfigCaps(DEMENTOR_REQUIRED, DISPELL_REQUIRED, loadTraitCaps(config));

            // Logged only if every read above and the applyConfigCaps call finished without
            // throwing.
            SymeTec.LOGGER.info("Loaded WorldDevourer config from {}", CONFIG_FILE);
        } catch (Exception e) {
            // Any failure, whether parsing or applying caps, ends the reload here. Fields assigned
            // before the failing step keep their new values, and those after it keep their
            // previous ones.
            SymeTec.LOGGER.error("Failed to load WorldDevourer config from {}", CONFIG_FILE, e);
        }
    }

    /**
     * Only a real TOML boolean is accepted; a string such as "true" or a number falls back to def.
     */
    private static boolean getBool(CommentedFileConfig config, String path, boolean def) {
        Object v = config.get(path);
        return v instanceof Boolean b ? b : def;
    }

    /**
     * Any numeric type is accepted and narrowed by intValue(): 20.7 becomes 20, and 3000000000
     * wraps to −1294967296, which the callers that clamp then turn into 1.
     */
    private static int getInt(CommentedFileConfig config, String path, int def) {
        Object v = config.get(path);
        return v instanceof Number n ? n.intValue() : def;
    }

    /**
     * A TOML integer is accepted too, so writing 2 instead of 2.0 gives 2.0 rather than the
     * default.
     */
    private static double getDouble(CommentedFileConfig config, String path, double def) {
        Object v = config.get(path);
        return v instanceof Number n ? n.doubleValue() : def;
    }

    /**
     * Returns def only when the value is not a list at all. A list that is present is always used,
     * even if filtering leaves it empty.
     */
    private static List<String> getStringList(CommentedFileConfig config, String path, List<String> def) {
        Object v = config.get(path);
        if (v instanceof List<?> raw) {
            List<String> out = new ArrayList<>();
            for (Object o : raw) {
                // null and blank entries are dropped; non-string entries are converted with
                // String.valueOf, so 5 becomes "5".
                if (o != null && !String.valueOf(o).isBlank()) {
                    out.add(String.valueOf(o));
                }
            }
            // Unmodifiable, like the default, so callers see the same behavior whichever source
            // the list came from.
            return Collections.unmodifiableList(out);
        }
        return def;
    }

    /**
     * The table keys are trait IDs such as "l2hostility:tank"; because they are quoted in the
     * TOML, each one stays a single key even though it contains a colon.
     */
    private static Map<String, Integer> loadTraitCaps(CommentedFileConfig config) {
        Object raw = config.get("trait_caps");
        if (raw instanceof UnmodifiableConfig ut) {
            Map<String, Integer> caps = new LinkedHashMap<>();
            for (UnmodifiableConfig.Entry e : ut.entrySet()) {
                // Keeps only positive numbers. Zero, negatives, strings and nested tables are
                // silently skipped, and decimals are truncated, so 6.9 becomes 6.
                if (e.getValue() instanceof Number n && n.intValue() > 0) {
                    caps.put(e.getKey(), n.intValue());
                }
            }
            // LinkedHashMap keeps the entries in file order for applyConfigCaps.
            return Collections.unmodifiableMap(caps);
        }
        // A missing [trait_caps] table, or a key that is not a table, gives an empty map, which
        // leaves every trait at its built-in default.
        return Collections.emptyMap();
    }

    /**
     * The template carries both the Chinese and the English comments. It ends with an empty
     * [trait_caps] header, with examples left as comments, so a user can add overrides without
     * creating the table.
     */
    private static void writeDefault() {
        String defaultToml = """
                # 世界之喰煞的契约配置 —— 全部数值参数与词条献祭上限覆盖表
                # Configuration for World Devourer Contract —— all numerical parameters and trait offering cap overrides
                # 修改后需重启游戏/服务端生效 / Restart game/server after modification
                #
                # 注意：词条的阶段阈值（1/8/64/512/2048）与各词条加成数值为结构性数据，内置于代码中，不在本文件配置。
                # Note: trait stage thresholds (1/8/64/512/2048) and per-trait bonus values are structural and hardcoded.

                [general]
                # 是否启用自动佩戴（玩家拾取契约时自动装备到灵能契约栏位）
                # Auto-equip the contract when picked up
                auto_equip = true
                # 自动佩戴检测间隔（tick，20tick=1秒）/ Range [1, 72000]
                # Auto-equip check interval in ticks
                auto_equip_interval = 20

                [taken]
                # 索取1：每点诅咒附魔等级给予的全伤害加成（0.02=+2%）/ Range [0.0, 100.0]
                # Taken 1: all-damage bonus per curse enchantment level
                curse_damage_per_level = 0.02
                # 索取1：每点诅咒附魔等级给予的契约深度 / Range [0, 1000000]
                # Taken 1: contract depth per curse enchantment level
                curse_depth_per_level = 1
                # 索取2：每击杀一种实体给予的全属性乘区加成（0.002=+0.2%，每种限1次）/ Range [0.0, 100.0]
                # Taken 2: all-attribute multiplier bonus per new entity type killed
                kill_all_attr_per_type = 0.002
                # 索取2：击杀掉落物倍率（2.0=双倍掉落，向下取整为额外份数）/ Range [0.0, 100.0]
                # Taken 2: kill drop multiplier (2.0 = drops doubled)
                kill_drop_multiplier = 2.0
                # 索取3：每1级DEBUFF（负面效果）给予的通用抗性（0.01=+0.01，不同DEBUFF相互叠加）/ Range [0.0, 100.0]
                # Taken 3: universal resistance per debuff level
                debuff_resist_per_level = 0.01
                # 索取4：摄魂词条达成所需献祭数（物理伤害无视护甲与物理防御）/ Range [1, 2147483647]
                # Taken 4: dementor trait offerings required (physical damage bypasses armor/defense)
                dementor_required = 1024
                # 索取4：破魔词条达成所需献祭数（魔法伤害无视魔法防御）/ Range [1, 2147483647]
                # Taken 4: dispell trait offerings required (magic damage bypasses magic defense)
                dispell_required = 1024
                # 索取4：词条已达献祭上限提示的节流间隔（tick）/ Range [1, 72000]
                # Taken 4: throttle interval for "trait cap reached" notices
                cap_notice_interval = 10
                # 索取4：词条光环/治疗等每秒类效果的结算间隔（tick）/ Range [1, 72000]
                # Taken 4: interval for per-second trait effects (invisibility/gravity/killer aura/regen/reprint)
                trait_effect_interval = 20
                # 索取4：复印词条每次结算最多消耗的改造次数（防刷屏）/ Range [1, 1000]
                # Taken 4: max reprint modifications consumed per settlement (anti-spam)
                reprint_max_per_second = 3
                # 馈赠6（原索取5）：DEBUFF等级动态跟随的刷新间隔（tick）/ Range [1, 72000]
                # Gift 6: debuff level sync interval in ticks
                debuff_sync_interval = 100
                # 馈赠6（原索取5）：动态跟随给予的DEBUFF持续时长（tick，应 ≥ 刷新间隔）/ Range [1, 72000]
                # Gift 6: duration of synced debuffs in ticks
                debuff_sync_duration = 150
                # 索取1补充：佩戴契约时铁砧附魔可突破附魔等级上限（高等级附魔书不再被压到8级），
                # 同时解除铁砧40级经验费用的"过于昂贵"限制（最高仅收取39级）
                # Taken 1 extra: wearing the contract lets the anvil bypass enchantment level caps and the level-40 "too expensive" limit
                anvil_bypass_enchant_cap = true
                # 索取5：属性乘区扣除补偿开关。开启后自动检测自身全部属性：
                # 加法/乘法乘区被扣除X → 以|X|×倍数加回同一乘区；独立乘区被乘(1+m) → 补偿使总倍率反除(1+m)倍数次
                # Taken 5: enable attribute-deduction compensation across all attribute operations
                attr_deduction_compensation = true
                # 索取5：补偿倍数（2.0=双倍补回；独立乘区0.8即相当于连除两次0.8）/ Range [1.0, 100.0]
                # Taken 5: compensation multiplier (2.0 = double; a ×0.8 total multiplier is effectively divided by 0.8 twice)
                attr_deduction_factor = 2.0
                # 索取5：属性乘区扫描间隔（tick，20tick=1秒）/ Range [1, 72000]
                # Taken 5: attribute deduction scan interval in ticks
                attr_deduction_interval = 10
                # 索取5：反馈循环检测。抹除他族加成类饰品（如潘多拉现实诅咒）会把我方补偿计入抹除量，
                # 互相叠加导致数值暴涨崩溃；检测到来源负修饰符随补偿同步增大即冻结该条补偿，来源消失后自动恢复
                # Taken 5: feedback-loop guard against bonus-wiping items such as Pandora reality curses
                attr_deduction_loop_guard = true
                # 索取5：补偿豁免修饰符名精确匹配名单（默认含潘多拉 flesh/inertia/proximity/metabolism 的_negate_修饰符）
                # Taken 5: exact modifier-name blacklist skipped by compensation
                attr_deduction_ignore_modifiers = [
                    "flesh_negate_add", "flesh_negate_base", "flesh_negate_total",
                    "inertia_negate_add", "inertia_negate_base", "inertia_negate_total",
                    "proximity_negate_add", "proximity_negate_base", "proximity_negate_total",
                    "metabolism_negate_add", "metabolism_negate_base", "metabolism_negate_total",
                ]

                [gift]
                # 馈赠1：物品栏诅咒附魔扫描间隔（tick）/ Range [1, 72000]
                # Gift 1: inventory curse-enchant scan interval in ticks
                curse_scan_interval = 20
                # 馈赠2：非仆从实体敌对化检测间隔（tick）/ Range [1, 72000]
                # Gift 2: hostility check interval in ticks
                hostility_check_interval = 20
                # 馈赠2：敌对化检测范围（格）/ Range [1.0, 256.0]
                # Gift 2: hostility detection range in blocks
                hostility_range = 32.0
                # 馈赠3：玩家受到的所有伤害倍率（3.0=×3）/ Range [0.0, 1000.0]
                # Gift 3: multiplier for all damage taken
                damage_taken_multiplier = 3.0
                # 馈赠3：初始全属性乘区修饰符（MULTIPLY_TOTAL，-0.5=×0.5；由索取2的种类加成逐渐抵消）/ Range [-1.0, 0.0]
                # Gift 3: initial all-attribute multiplier penalty, offset by Taken 2 type bonus
                initial_attr_penalty = -0.5
                # 馈赠3：抵消初始削减所需击杀实体种类数（仅作tooltip提示；实际抵消点=|initial_attr_penalty|/kill_all_attr_per_type）
                # Gift 3: entity types needed to neutralize the initial penalty (tooltip hint only; real point = |penalty| / per-type bonus)
                neutralize_threshold = 250
                # 馈赠4：日光下每tick扣除的最大生命比例（0.01=1%）/ Range [0.0, 1.0]
                # Gift 4: max-health ratio lost per tick under sunlight
                sunlight_damage_ratio = 0.01
                # 馈赠5：幸运值乘区修饰符（MULTIPLY_TOTAL，-1.0=幸运×0）/ Range [-1.0, 100.0]
                # Gift 5: luck multiplier (MULTIPLY_TOTAL, -1.0 = luck × 0)
                luck_multiplier = -1.0

                # 词条献祭上限覆盖表：键=词条ID，值=献祭上限整数；未列出的词条使用代码内置默认值
                # 独性词条的上限即达成所需计数（摄魂/破魔已被 [taken] 表覆盖，此处再写则以本表为准）
                # Trait offering cap overrides: key = trait ID, value = cap; unlisted traits keep built-in defaults
                # For one-shot traits the cap is the required count (dementor/dispell are set in [taken]; entries here win)
                #
                # 示例 / Examples:
                # "l2hostility:dementor" = 1024
                # "l2hostility:tank" = 2048
                # "l2hostility:moonwalk" = 6
                [trait_caps]
                """;
        try {
            // Called only when the file does not exist, so this always creates the file rather
            // than replacing user settings.
            Files.writeString(CONFIG_FILE, defaultToml);
            SymeTec.LOGGER.info("Created default world_devourer.toml at {}", CONFIG_FILE);
        } catch (IOException e) {
            // A failed write is only logged; load() still calls reload(), which then logs its own
            // failure.
            SymeTec.LOGGER.error("Failed to write default world_devourer.toml", e);
        }
    }
}
