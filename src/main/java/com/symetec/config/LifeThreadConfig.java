/*
 * Loads the Life Thread tuning values and food bonus tables from a TOML file under the game config
 * directory into public static volatile fields that other code reads directly. load runs once: it
 * creates the directory, then either writes the built-in default file or hands the existing file
 * to TomlMigration to add newer keys, and then calls reload. When auto_scan_foods is on, load also
 * appends tiered entries for unlisted foods to the same file and reloads again. reload parses
 * every value with type-checked getters that fall back to defaults, and rebuilds the offering
 * table, the scan tiers and the per-food bonus map that getBonuses and getDescription answer from.
 */
package com.symetec.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.symetec.SymeTec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 生命之织缕配置管理器（life_thread.toml）
 * Life Thread config manager (life_thread.toml)
 *
 * 所有数值参数与特殊食物加成表均从此文件读取。
 * 首次运行自动写入默认值。玩家可编辑 special_foods 增删食物加成。
 */
public class LifeThreadConfig {

    /**
     * All paths resolve under a subfolder named icy inside the directory Forge reports as its
     * config folder; load creates that folder before any read or write.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("icy");
    /**
     * This one file is created by writeDefault, modified by TomlMigration and scanAndAppendFoods,
     * and parsed by reload.
     */
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("life_thread.toml");

    // ==================== 数值参数 ====================
    // ==================== Numerical parameters ====================

    // ---- 通用 / General ----
    public static volatile boolean AUTO_EQUIP = true;
    /**
     * Each scalar field here starts at the same value that reload passes as its fallback, so
     * readers see the built-in defaults before the first load and also after a key is deleted from
     * the file.
     */
    public static volatile boolean FOOD_TOOLTIP_HINT = true;

    // ---- 索取1：最大生命乘区修饰符 / Taken 1: Max health multiplier ----
    public static volatile double LT_HEALTH_MULTIPLIER = -0.9;

    // ---- 索取2：伤害乘系数 / Taken 2: Damage multiplier ----
    public static volatile double LT_DAMAGE_MULTIPLIER = 0.1;

    // ---- 索取3：盔甲及韧性减免乘区修饰符 / Taken 3: Armor and toughness multiplier ----
    public static volatile double LT_ARMOR_MULTIPLIER = -1.0;
    public static volatile double LT_ARMOR_TOUGHNESS_MULT = -1.0;
    public static volatile boolean LT_DESTROY_ARMOR = true;

    /** 索取3：盔甲销毁豁免物品名单（注册名）。Curios 饰品（如背饰背包右键穿到胸甲槽）会自动豁免，无需写在此处；此处用于补充其它非 Curios 物品 / Taken 3: items immune to armor destruction (registry names). Curios accessories are auto-immune; use this for other items */
    public static volatile List<String> LT_ARMOR_DESTROY_IMMUNE_ITEMS = Collections.emptyList();

    // ---- 索取4：饥饿 / Taken 4: Hunger ----
    public static volatile int LT_HUNGER_AMPLIFIER = 4;
    /**
     * Both tick counts are stored as given; the default file asks for duration ≥ refresh interval
     * (200 ≥ 100 here), but nothing in this class compares them.
     */
    public static volatile int LT_HUNGER_REFRESH = 100;
    public static volatile int LT_HUNGER_DURATION = 200;
    public static volatile boolean LT_HUNGER_REMOVAL_PROTECTION = true;
    /**
     * This default equals Float.MAX_VALUE, the same figure the default file writes for
     * starvation_damage.
     */
    public static volatile double LT_STARVATION_DAMAGE = 3.4028235E38;
    public static volatile boolean LT_IMMUNE_SATURATION = true;
    public static volatile boolean LT_IMMUNE_NOURISHMENT = true;

    /** 扩展索取：玩家受到任意类型伤害时，追加 = 最大生命 × 此比例 的伤害 / 默认 0.2（20% 最大生命）/ Extension: append damage = max health × this ratio on any damage type / Default 0.2 (20% max health) */
    public static volatile double LT_ENV_APPEND_RATIO = 0.2;

    // ---- 索取5 + 馈赠5：食物进食计数阈值 / Taken 5 + Gift 5: Food eat count threshold ----
    public static volatile int LT_FOOD_EAT_THRESHOLD = 3;

    // ---- 馈赠1：缓慢恢复 / Gift 1: Slow healing ----
    public static volatile int LT_HEAL_DIVISOR = 10;
    /**
     * Paired with LT_HEAL_DIVISOR: the default file describes heal per second as depth /
     * heal_divisor, with heal_min as the floor when depth > 0; this class only stores the two
     * numbers.
     */
    public static volatile int LT_HEAL_MIN = 1;
    /** 馈赠1：满血时（或当次治疗溢出）溢出治疗量转化为馈赠4 伤害吸收的开关 / 默认 true / Gift 1: overflow healing at full health converts into Gift 4 absorption when enabled */
    public static volatile boolean LT_OVERFLOW_HEAL_TO_ABSORPTION = true;

    // ---- 馈赠2：伤害加成 / Gift 2: Damage bonus ----
    public static volatile double LT_DAMAGE_BONUS_PER_HP = 0.01;
    /** 馈赠2：每点契约深度提供的全伤害加成（0.01 = 每点深度 +1%） / Gift 2: all-damage bonus per contract depth point */
    public static volatile double LT_DAMAGE_BONUS_PER_DEPTH = 0.01;

    // ---- 馈赠3：防御加成 / Gift 3: Defense bonus ----
    public static volatile double LT_DEFENSE_PER_HP = 0.1;

    // ---- 馈赠4：伤害吸收 / Gift 4: Damage absorption ----
    /** 每 tick 吸收增量（上限 = 契约深度）/ 默认 1.0 / Absorption increment per tick (cap = contract depth) */
    public static volatile double LT_ABSORPTION_PER_TICK = 1.0;
    /** 血量比例低于此阈值时暂停每tick吸收增长（防止低血量+限伤饰品+吸收无脑赖死）/ 默认 0.5（50%血量）/ Range [0.0, 1.0] / Pause per-tick absorption growth when HP ratio below this threshold */
    public static volatile double LT_ABSORPTION_HP_THRESHOLD = 0.5;

    // ---- 馈赠5：契约深度跃升 / Gift 5: Contract depth leap ----
    public static volatile int LT_FOOD_DEPTH = 1;
    public static volatile double LT_FOOD_HEALTH_BONUS = 1.0;

    // ---- 血量深度配置 / Health depth config ----
    /** 最大生命低于此值不产生深度 / Min max-health before health depth starts / 默认 10.0 */
    public static volatile double DEPTH_HEALTH_MIN = 10.0;
    /** 血量深度系数：阶段 n 满额累计深度 = 系数 × n²（默认 10 → 100血=10深度，1000血=40深度）/ Cumulative depth at end of stage n = coefficient × n² / 默认 10 */
    public static volatile double DEPTH_HEALTH_COEFF = 10.0;

    /** 物品献祭深度表：物品注册名 → 献祭深度（玩家自由增删）/ 默认：flowering_azalea + totemic_gold_ingot = 1 */
    public static volatile Map<String, Integer> OFFERING_TABLE = Collections.emptyMap();

    // ==================== 自动扫描 / Auto-scan ====================

    /** 自动扫描全游戏食物：开启后启动时把未配置的可食用物品按档次批量补入特殊食物表 / 默认 false，需手动开启 / Auto-scan all foods: on startup, unconfigured edible items are batch-appended by nutrition tiers / Default false, enable manually */
    public static volatile boolean AUTO_SCAN_FOODS = false;

    /** 营养档次加成表：营养值 ≥ minNutrition 命中，从高到低匹配第一个 / 默认：8→+2 / 4→+1 / 1→+0.5 / 可增删 / Nutrition tier table: nutrition ≥ minNutrition matches, first match from high to low / 8→+2 / 4→+1 / 1→+0.5 / Editable */
    public static volatile List<ScanTier> SCAN_TIERS = Collections.emptyList();
    /**
     * Used as a map key in scanAndAppendFoods; as a record it compares by its two components, so
     * equal tiers group together.
     */
    public record ScanTier(int minNutrition, SpecialFoodBonus bonus) {}

    /**
     * Only parseBonus builds these, and it ensures a non-empty attribute, a non-null operation and
     * description, and an amount of 0.0 when the file gave none; attribute stays a raw string and
     * is not checked against any registry here.
     */
    public record SpecialFoodBonus(
        String attribute,
        AttributeModifier.Operation operation,
        double amount,
        String description
    ) {}

    /**
     * reload replaces this as a whole with an unmodifiable map of unmodifiable lists, so callers
     * of getBonuses see either the old table or the new one, never a half-built one; it starts
     * empty, so lookups before the first load return null.
     */
    private static volatile Map<String, List<SpecialFoodBonus>> SPECIAL_FOODS = Collections.emptyMap();

    // ==================== 加载 / Loading ====================

    public static void load() {
        // A directory failure is only logged and execution continues; the write or read that
        // follows then fails and is logged by its own handler.
        try {
            Files.createDirectories(CONFIG_DIR);
        } catch (IOException e) {
            SymeTec.LOGGER.error("Failed to create config directory: {}", CONFIG_DIR, e);
        }

        // A fresh install gets the full default text; an existing file is not overwritten but
        // handed to TomlMigration, so user edits survive.
        if (!Files.exists(CONFIG_FILE)) {
            writeDefault();
        } else {
            // 升级既有文件：补入版本升级新增的参数 / Migrate existing files by appending keys added in this version
            int added = TomlMigration.migrate(CONFIG_FILE, MIGRATIONS);
            // migrate returns the number of keys it inserted; zero means there is nothing to
            // report.
            if (added > 0) {
                SymeTec.LOGGER.info("Migrated {} new key(s) into {}", added, CONFIG_FILE);
            }
        }
        // 初次加载：所有配置项 + special_foods 一次读完（含此前是否刚建默认文件）
        // Initial load: read all config values and special_foods in one pass (covers the just-written default file)
        reload();

        // 自动扫描全游戏食物（本次会话内即生效，补入 + reload，无需二次重启）
        // Auto-scan all foods (appends to file + reload, takes effect immediately, no second restart needed)
        if (AUTO_SCAN_FOODS) {
            // This must follow reload: the scan reads SCAN_TIERS and SPECIAL_FOODS, which only
            // reload fills from the file.
            int added = scanAndAppendFoods();
            if (added > 0) {
                // The scan wrote to the file only, so this second reload is what puts the new
                // foods into SPECIAL_FOODS for this session; when nothing was appended, or the
                // write failed and 0 came back, the reload is skipped.
                reload();
            }
        }
    }

    /** 版本升级新增的配置键 → 插入位置 + 注释。升级既有文件时由 TomlMigration 补入 / Config keys added by version upgrades → insertion point + comment. Appended to existing files by TomlMigration */
    private static final List<TomlMigration.Entry> MIGRATIONS = List.of(
        TomlMigration.Entry.of("gift", "overflow_heal_to_absorption", true,
            "馈赠1：满血时（或当次治疗溢出）溢出治疗量转化为馈赠4的伤害吸收（上限=契约深度）",
            "Gift 1: overflow healing at full health converts into Gift 4 absorption (cap = contract depth)"),
        TomlMigration.Entry.of("gift", "absorption_hp_threshold", 0.5,
            "馈赠4：血量比例低于此阈值时暂停每tick吸收增长（防止低血量+限伤饰品+吸收无脑赖死）/ Range [0.0, 1.0]",
            "Gift 4: pause per-tick absorption growth when HP ratio is below this threshold (prevents low-HP + damage-cap + absorption immortality)"),
        TomlMigration.Entry.of("gift", "damage_bonus_per_depth", 0.01,
            "馈赠2：每点契约深度提供的全伤害加成（0.01=每点深度+1%）/ Range [0.0, 100.0]",
            "Gift 2: all-damage bonus per contract depth point"),
        TomlMigration.Entry.ofCommentRefresh("gift", "damage_bonus_per_health",
            "此系数)",
            "馈赠2：玩家造成的全伤害 × (1 + 玩家最大生命 × 此系数 + 契约深度 × damage_bonus_per_depth)",
            "默认 0.01（最大生命 100 → ×2）/ Range [0.0, 100.0]",
            "Gift 2: damage multiplier = 1 + maxHealth × this + contract depth × damage_bonus_per_depth"),
        TomlMigration.Entry.ofUpgrade("gift", "defense_per_health", 0.1, 0.01,
            "默认 0.01（最大生命 100 → +1 防御）",
            "馈赠3：防御加成 = 玩家最大生命 × 此比例（ADDITION）",
            "默认 0.1（最大生命 100 → +10 防御）/ Range [0.0, 100.0]",
            "Gift 3: defense bonus = maxHealth × this ratio (ADDITION)")
    );

    /** 从 TOML 重新读取数值参数 + special_foods / Re-read config values + special_foods from TOML */
    public static void reload() {
        // try-with-resources closes the file config even when parsing throws. Any exception,
        // including a TOML syntax error, is caught below, so fields assigned before the failure
        // keep their new values and the rest keep what they held before.
        try (CommentedFileConfig config = CommentedFileConfig.builder(CONFIG_FILE).build()) {
            config.load();
            // 除 special_foods 外全用 get("路径")，路径不存在返回 null，自然回退默认值，无需 contains
            // All except special_foods use get("path"); missing path returns null, falling back to default
            AUTO_EQUIP = getBool(config, "general.auto_equip", true);
            FOOD_TOOLTIP_HINT = getBool(config, "general.food_tooltip_hint", true);
            // auto_scan_foods is reread on every reload, but load checks it only once, right after
            // the first reload.
            AUTO_SCAN_FOODS = getBool(config, "general.auto_scan_foods", false);

            // Values are stored exactly as parsed with no clamping, so the Range notes in the
            // default file are advisory; for example, a health_multiplier of -1.5 is kept as is.
            LT_HEALTH_MULTIPLIER = getDouble(config, "taken.health_multiplier", -0.9);
            LT_DAMAGE_MULTIPLIER = getDouble(config, "taken.damage_multiplier", 0.1);
            LT_ARMOR_MULTIPLIER = getDouble(config, "taken.armor_multiplier", -1.0);
            LT_ARMOR_TOUGHNESS_MULT = getDouble(config, "taken.armor_toughness_multiplier", -1.0);
            LT_DESTROY_ARMOR = getBool(config, "taken.destroy_armor", true);
            // Unlike the scalar getters there is no default argument: a missing key or a non-list
            // value yields an empty list, matching the field's initial value.
            LT_ARMOR_DESTROY_IMMUNE_ITEMS = getStringList(config, "taken.destroy_armor_immune_items");
            // Integer keys go through getInt, so a fractional entry such as hunger_amplifier = 4.7
            // is cut to 4 by Number.intValue.
            LT_HUNGER_AMPLIFIER = getInt(config, "taken.hunger_amplifier", 4);
            LT_HUNGER_REFRESH = getInt(config, "taken.hunger_refresh_interval", 100);
            LT_HUNGER_DURATION = getInt(config, "taken.hunger_duration", 200);
            LT_HUNGER_REMOVAL_PROTECTION = getBool(config, "taken.hunger_removal_protection", true);
            LT_STARVATION_DAMAGE = getDouble(config, "taken.starvation_damage", 3.4028235E38);
            LT_IMMUNE_SATURATION = getBool(config, "taken.immune_saturation", true);
            LT_IMMUNE_NOURISHMENT = getBool(config, "taken.immune_nourishment", true);
            LT_ENV_APPEND_RATIO = getDouble(config, "taken.environmental_append_ratio", 0.2);
            LT_FOOD_EAT_THRESHOLD = getInt(config, "taken.food_eat_threshold", 3);

            LT_HEAL_DIVISOR = getInt(config, "gift.heal_divisor", 10);
            LT_HEAL_MIN = getInt(config, "gift.heal_min", 1);
            LT_OVERFLOW_HEAL_TO_ABSORPTION = getBool(config, "gift.overflow_heal_to_absorption", true);
            LT_DAMAGE_BONUS_PER_HP = getDouble(config, "gift.damage_bonus_per_health", 0.01);
            LT_DAMAGE_BONUS_PER_DEPTH = getDouble(config, "gift.damage_bonus_per_depth", 0.01);
            LT_DEFENSE_PER_HP = getDouble(config, "gift.defense_per_health", 0.1);
            LT_ABSORPTION_PER_TICK = getDouble(config, "gift.absorption_per_tick", 1.0);
            LT_ABSORPTION_HP_THRESHOLD = getDouble(config, "gift.absorption_hp_threshold", 0.5);
            LT_FOOD_DEPTH = getInt(config, "gift.food_depth", 1);
            LT_FOOD_HEALTH_BONUS = getDouble(config, "gift.food_health_bonus", 1.0);

            DEPTH_HEALTH_MIN = getDouble(config, "depth.health_min", 10.0);
            DEPTH_HEALTH_COEFF = getDouble(config, "depth.health_coefficient", 10.0);

            // Each table is built fully before being assigned in a single write, so readers of
            // these fields never see a partly filled table.
            OFFERING_TABLE = loadOfferingTable(config);
            SCAN_TIERS = loadScanTiers(config);
            SPECIAL_FOODS = loadSpecialFoods(config);
            // The logged count is the number of distinct food names in the map, not the number of
            // [[special_foods]] entries or bonuses.
            SymeTec.LOGGER.info("Loaded LifeThread config from {} ({} special foods)", CONFIG_FILE, SPECIAL_FOODS.size());
        } catch (Exception e) {
            // Only a log line results; load still continues, and with auto-scan on it scans
            // against whatever tables are currently held.
            SymeTec.LOGGER.error("Failed to load LifeThread config from {}", CONFIG_FILE, e);
        }
    }

    /** 安全读取 TOML 布尔值，键不存在或类型不匹配时返回默认值 / Safely read a TOML boolean, returns default if key missing or type mismatch */
    private static boolean getBool(CommentedFileConfig config, String path, boolean def) {
        Object v = config.get(path);
        // Only a real TOML boolean counts: a quoted "true" is a String and yields def.
        return v instanceof Boolean b ? b : def;
    }

    /** 安全读取 TOML 整数（含 Long→int 转换），键不存在或类型不匹配时返回默认值 / Safely read a TOML int (Long→int conversion), returns default if key missing or type mismatch */
    private static int getInt(CommentedFileConfig config, String path, int def) {
        Object v = config.get(path);
        // Any Number is accepted, since TOML integers may arrive as Integer or Long; intValue
        // truncates, so 2.9 becomes 2 and an oversized long wraps.
        return v instanceof Number n ? n.intValue() : def;
    }

    /** 安全读取 TOML 浮点数（含 Long/float→double 转换），键不存在或类型不匹配时返回默认值 / Safely read a TOML double (Long/float→double conversion), returns default if key missing or type mismatch */
    private static double getDouble(CommentedFileConfig config, String path, double def) {
        Object v = config.get(path);
        // Integers are accepted too, so a key written as 10 reads as 10.0; health_coefficient in
        // the default file is written as 10 and relies on this.
        return v instanceof Number n ? n.doubleValue() : def;
    }

    /** 安全读取 TOML 字符串列表（过滤 null/空白项），键不存在或类型不匹配时返回空列表 / Safely read a TOML string list (filter null/blank entries), returns empty list if key missing or type mismatch */
    private static List<String> getStringList(CommentedFileConfig config, String path) {
        Object v = config.get(path);
        // A non-list value, such as a single string, is treated the same as a missing key.
        if (v instanceof List<?> list) {
            List<String> result = new ArrayList<>();
            for (Object o : list) {
                if (o == null) continue;
                // String.valueOf lets non-string elements through as their text form, so a number
                // 5 becomes "5".
                String s = String.valueOf(o);
                // isBlank drops whitespace-only entries such as "  ", whereas resolveFoods drops
                // only empty strings.
                if (!s.isBlank()) result.add(s);
            }
            // The list is wrapped so readers of LT_ARMOR_DESTROY_IMMUNE_ITEMS cannot change it.
            return Collections.unmodifiableList(result);
        }
        return Collections.emptyList();
    }

    private static Map<String, List<SpecialFoodBonus>> loadSpecialFoods(CommentedFileConfig config) {
        // special_foods is an array of tables; each element arrives as a NightConfig
        // UnmodifiableConfig.
        Object raw = config.get("special_foods");
        // A missing key, a non-list value or an empty array all yield an empty map, so getBonuses
        // returns null for every food.
        if (!(raw instanceof List<?> list) || list.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, List<SpecialFoodBonus>> byFood = new HashMap<>();
        for (Object o : list) {
            // The try sits inside the loop, so one malformed entry is logged and skipped without
            // losing the others.
            try {
                // Elements that are not tables are ignored without a log line.
                if (o instanceof UnmodifiableConfig) {
                    UnmodifiableConfig u = (UnmodifiableConfig) o;
                    List<String> foods = resolveFoods(u.get("food"));
                    // An entry with no usable food name or no valid bonus contributes nothing.
                    if (foods.isEmpty()) continue;
                    List<SpecialFoodBonus> bonuses = resolveBonuses(u);
                    if (bonuses.isEmpty()) continue;
                    for (String food : foods) {
                        // Bonuses accumulate: if a food appears in two entries, say one flat luck
                        // bonus and one nested list of two, its list ends up with three bonuses in
                        // file order.
                        byFood.computeIfAbsent(food, k -> new ArrayList<>()).addAll(bonuses);
                    }
                }
            } catch (Exception ex) {
                SymeTec.LOGGER.warn("Failed to parse special food entry: {}", o, ex);
            }
        }
        // The lists are wrapped as unmodifiable only after every entry is merged, because
        // computeIfAbsent needs them mutable while merging.
        Map<String, List<SpecialFoodBonus>> immutable = new HashMap<>();
        for (Map.Entry<String, List<SpecialFoodBonus>> e : byFood.entrySet()) {
            immutable.put(e.getKey(), Collections.unmodifiableList(e.getValue()));
        }
        return Collections.unmodifiableMap(immutable);
    }

    /** 解析 [[special_foods]] 条目的 food 字段（支持字符串或字符串数组）/ Resolve foods from a [[special_foods]] entry's food field (string or string array) */
    private static List<String> resolveFoods(Object raw) {
        List<String> foods = new ArrayList<>();
        // A single string gives one name and an array gives each element's text; any other type,
        // such as a number, a table or null, yields an empty list and the caller skips the entry.
        if (raw instanceof String) {
            String s = (String) raw;
            // Only the empty string is rejected; whitespace and unknown registry names pass
            // through unchecked.
            if (!s.isEmpty()) foods.add(s);
        } else if (raw instanceof List<?>) {
            List<?> arr = (List<?>) raw;
            for (Object o : arr) {
                if (o == null) continue;
                String s = String.valueOf(o);
                if (!s.isEmpty()) foods.add(s);
            }
        }
        return foods;
    }

    /** 解析 [[special_foods]] 条目的 bonuses 列表；若无 bonuses 字段则从平铺字段读取单条 / Resolve a bonuses list from a [[special_foods]] entry; falls back to flat-field single bonus when missing */
    private static List<SpecialFoodBonus> resolveBonuses(UnmodifiableConfig u) {
        List<SpecialFoodBonus> result = new ArrayList<>();
        Object rawBonuses = u.get("bonuses");
        // When bonuses is a list it takes precedence: flat attribute and amount fields in the same
        // entry are ignored, and an empty or all-invalid bonuses list gives an empty result, so
        // the entry is skipped.
        if (rawBonuses instanceof List<?> arr) {
            for (Object o : arr) {
                if (o instanceof UnmodifiableConfig) {
                    UnmodifiableConfig b = (UnmodifiableConfig) o;
                    // operation defaults to addition when absent, and String.valueOf turns any
                    // non-string value into text before parseBonus matches it.
                    SpecialFoodBonus bonus = parseBonus(b.get("attribute"),
                        String.valueOf(b.getOrElse("operation", "addition")),
                        b.get("amount"),
                        b.get("description"));
                    if (bonus != null) result.add(bonus);
                }
            }
            return result;
        }
        // 无 bonuses 字段：把条目自身当作单条加成（平铺写法）/ No bonuses field: treat entry itself as single bonus (flat form)
        SpecialFoodBonus bonus = parseBonus(u.get("attribute"),
            String.valueOf(u.getOrElse("operation", "addition")),
            u.get("amount"),
            u.get("description"));
        if (bonus != null) result.add(bonus);
        return result;
    }

    /** 把原始值解析为 SpecialFoodBonus；attribute 为 null 或空串视为无效条目返回 null / Parse raw values into a SpecialFoodBonus; returns null if attribute is null or empty (treated as invalid entry) */
    private static SpecialFoodBonus parseBonus(Object attrObj, String opStr, Object amountObj, Object descObj) {
        if (attrObj == null) return null;
        String attribute = String.valueOf(attrObj);
        // An empty attribute marks the bonus invalid, but whitespace-only text is kept.
        if (attribute.isEmpty()) return null;
        // toLowerCase makes matching case-insensitive, so MULTIPLY_BASE and multiply_base both
        // map; any other text, including a typo, becomes ADDITION rather than an error.
        AttributeModifier.Operation op = switch (opStr.toLowerCase()) {
            case "multiply_base" -> AttributeModifier.Operation.MULTIPLY_BASE;
            case "multiply_total" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
            default -> AttributeModifier.Operation.ADDITION;
        };
        // A missing or non-numeric amount becomes 0.0, so the bonus still exists but adds nothing.
        double amount = amountObj instanceof Number n ? n.doubleValue() : 0.0;
        // description is never null, which lets getDescription join descriptions without null
        // checks.
        String description = descObj == null ? "" : String.valueOf(descObj);
        return new SpecialFoodBonus(attribute, op, amount, description);
    }

    /** 默认献祭深度表（TOML 中缺少 depth.offering 时回退使用）/ Default offering depth table (fallback when depth.offering is missing from TOML) */
    private static final Map<String, Integer> DEFAULT_OFFERING_TABLE = new LinkedHashMap<>();
    static {
        // LinkedHashMap keeps this insertion order; the two entries match the [depth.offering]
        // block of the default file.
        DEFAULT_OFFERING_TABLE.put("minecraft:flowering_azalea", 1);
        DEFAULT_OFFERING_TABLE.put("l2complements:totemic_gold_ingot", 1);
    }

    private static Map<String, Integer> loadOfferingTable(CommentedFileConfig config) {
        Object raw = config.get("depth.offering");
        // depth.offering is read as a subtable whose keys are item registry names; they are quoted
        // in the file because they contain a colon.
        if (raw instanceof UnmodifiableConfig table) {
            Map<String, Integer> offerings = new LinkedHashMap<>();
            for (UnmodifiableConfig.Entry e : table.entrySet()) {
                // Only positive numbers are kept: 0, negatives and non-numbers are dropped, and a
                // value such as 2.5 is stored as 2.
                if (e.getValue() instanceof Number n && n.intValue() > 0) {
                    offerings.put(e.getKey(), n.intValue());
                }
            }
            // A table that is present but empty yields an empty map; the default table is used
            // only when the key is missing or is not a table.
            return Collections.unmodifiableMap(offerings);
        }
        // The wrapper keeps the shared static default from being changed through OFFERING_TABLE.
        return Collections.unmodifiableMap(DEFAULT_OFFERING_TABLE);
    }

    private static List<ScanTier> loadScanTiers(CommentedFileConfig config) {
        Object raw = config.get("auto_scan.tier");
        // With no auto_scan.tier array there are no tiers, which makes scanAndAppendFoods return 0
        // at once.
        if (!(raw instanceof List<?> list)) return Collections.emptyList();
        List<ScanTier> tiers = new ArrayList<>();
        for (Object o : list) {
            try {
                if (o instanceof UnmodifiableConfig u) {
                    Object minObj = u.get("min_nutrition");
                    // -1 marks a missing or non-numeric min_nutrition; 0 is allowed and matches
                    // any food whose nutrition is at least 0.
                    int min = minObj instanceof Number n ? n.intValue() : -1;
                    if (min < 0) continue;
                    SpecialFoodBonus bonus = parseBonus(u.get("attribute"),
                        String.valueOf(u.getOrElse("operation", "addition")),
                        u.get("amount"), u.get("description"));
                    // Tiers reuse parseBonus, so each tier needs a non-empty attribute to be kept.
                    if (bonus != null) tiers.add(new ScanTier(min, bonus));
                }
            } catch (Exception ex) {
                SymeTec.LOGGER.warn("Failed to parse auto_scan tier: {}", o, ex);
            }
        }
        // 从高营养到低营养降序，扫描时高档优先匹配 / Descending from high to low nutrition so higher tiers match first
        tiers.sort((a, b) -> Integer.compare(b.minNutrition(), a.minNutrition()));
        return Collections.unmodifiableList(tiers);
    }

    /**
     * 自动扫描全游戏可食用物品，按营养档次把未配置的食物批量补入 special_foods 表。
     * Auto-scan all edible items; append unconfigured foods to the special_foods table by nutrition tier.
     * 返回本次补入条数；写文件后调用方需 reload() 使其即时生效。
     * Returns appended count; the caller must call reload() to make it take effect immediately.
     */
    private static int scanAndAppendFoods() {
        // This runs after the first reload, so SCAN_TIERS and SPECIAL_FOODS already reflect the
        // file.
        if (SCAN_TIERS.isEmpty()) return 0;
        // tier → 未配置命中的食物名 / tier → unconfigured matched food names
        Map<ScanTier, List<String>> byTier = new LinkedHashMap<>();
        int appended = 0;
        // The loop walks every item in the Forge item registry as it stands when load runs.
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            // Items for which m_41472_ returns false are not considered.
            if (!item.m_41472_()) continue;
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            if (key == null) continue;
            String regName = key.toString();
            // Foods already in SPECIAL_FOODS are skipped, so foods listed by hand, and foods
            // appended by an earlier run once reloaded, are not appended again.
            if (SPECIAL_FOODS.containsKey(regName)) continue; // 已配置则跳过 / skip configured
            FoodProperties fp = item.m_41473_();
            // An item whose m_41473_ returns null FoodProperties is also skipped.
            if (fp == null) continue;
            int nutrition = fp.m_38744_();
            // SCAN_TIERS is sorted high to low, so the first tier whose minimum is met is the
            // highest one. With the default tiers 8, 4 and 1, a food of nutrition 6 fails 8,
            // matches 4 and gets +1 max health, while a food of nutrition 0 matches none and is
            // not appended.
            for (ScanTier tier : SCAN_TIERS) {
                if (nutrition >= tier.minNutrition()) {
                    byTier.computeIfAbsent(tier, k -> new ArrayList<>()).add(regName);
                    // This counts foods, not tiers or blocks; it is the number that load tests
                    // against zero.
                    appended++;
                    break; // 从高档次优先匹配；一个食物只命中一档 / highest tier wins; one food → one tier
                }
            }
        }
        if (byTier.isEmpty()) return 0;

        StringBuilder sb = new StringBuilder();
        // The appended text is plain TOML: each tier becomes one [[special_foods]] entry in the
        // batch food-array form, which loadSpecialFoods reads back on the next reload.
        sb.append("\n# ===== 自动扫描生成（auto_scan_foods = true）：营养档次批量补入，可手动修改/删除 =====\n");
        for (Map.Entry<ScanTier, List<String>> e : byTier.entrySet()) {
            ScanTier tier = e.getKey();
            SpecialFoodBonus b = tier.bonus();
            sb.append("# 营养值 >= ").append(tier.minNutrition()).append(" 的食物（").append(e.getValue().size()).append(" 种）\n");
            sb.append("[[special_foods]]\nfood = [\n");
            for (String food : e.getValue()) {
                // Names pass through escapeToml so quotes or backslashes cannot break the string
                // literal; TOML allows the trailing comma after the last array element.
                sb.append("    \"").append(escapeToml(food)).append("\",\n");
            }
            sb.append("]\n");
            sb.append("attribute = \"").append(escapeToml(b.attribute())).append("\"\n");
            // opName and trimNum write the operation and amount in spellings parseBonus accepts;
            // for example, amount 2.0 is written as 2 and read back as 2.0.
            sb.append("operation = \"").append(opName(b.operation())).append("\"\n");
            sb.append("amount = ").append(trimNum(b.amount())).append("\n");
            sb.append("description = \"").append(escapeToml(b.description())).append("\"\n\n");
        }
        try {
            // APPEND adds to the end of the existing file without rewriting user text; because
            // CREATE is not given, a missing file makes the write throw and 0 is returned.
            Files.writeString(CONFIG_FILE, sb.toString(), StandardOpenOption.APPEND);
            SymeTec.LOGGER.info("Auto-scan appended {} food(s) to {}", appended, CONFIG_FILE);
            // The count is returned only on success, which is what tells load to reload.
            return appended;
        } catch (IOException e) {
            SymeTec.LOGGER.error("Failed to append auto-scanned foods", e);
            return 0;
        }
    }

    private static String escapeToml(String s) {
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added for a quote would itself be doubled, turning a"b into a\\"b instead of a\"b.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String opName(AttributeModifier.Operation op) {
        // This inverts the mapping in parseBonus, so a value written out parses back to the same
        // Operation; ADDITION and any other constant fall to addition.
        return switch (op) {
            case MULTIPLY_BASE -> "multiply_base";
            case MULTIPLY_TOTAL -> "multiply_total";
            default -> "addition";
        };
    }

    private static String trimNum(double v) {
        // Whole finite values drop the fraction, so 2.0 is written as 2 while 0.5 stays 0.5;
        // infinities are excluded because the long cast would not round-trip them.
        return v == Math.floor(v) && !Double.isInfinite(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ==================== 特殊食物查询 / Special food lookup ====================

    /**
     * 查询食物加成表（返回不可变列表，未配置时返回 null）/ Query food bonuses table (returns an immutable list, or null if not configured)
     * 反映最近一次 reload()。
     * Reflects the latest reload().
     */
    public static List<SpecialFoodBonus> getBonuses(String foodRegName) {
        // Foods with no entry give null, not an empty list; the list is unmodifiable, so callers
        // must copy it before changing it.
        return SPECIAL_FOODS.get(foodRegName);
    }

    /** 食物加成描述合并：多条加成的 description 用「、」连接 / Merge multi-bonus descriptions with 、 */
    public static String getDescription(String foodRegName) {
        List<SpecialFoodBonus> list = SPECIAL_FOODS.get(foodRegName);
        // Unknown foods and empty lists both give null, matching getBonuses.
        if (list == null || list.isEmpty()) return null;
        // Descriptions are joined in the order the bonuses were merged, so "+2最大生命" and "+1幸运"
        // give "+2最大生命、+1幸运"; orElse applies only to an empty stream, which the check above
        // already rules out.
        return list.stream()
            .map(SpecialFoodBonus::description)
            .reduce((a, b) -> a + "、" + b)
            .orElse(null);
    }

    // ==================== 默认配置写入 / Default config writing ====================

    private static void writeDefault() {
        // Java strips the text block's common indentation, so keys start at column zero in the
        // written file; its key names must stay in step with the paths reload reads, or edits to
        // them have no effect and the fallbacks apply.
        String defaultToml = """
            # 生命之织缕的契约配置 —— 全部数值参数与特殊食物加成表
            # Configuration for Life Thread Contract —— all numerical parameters and special food bonuses
            # 修改后需重启游戏/服务端生效 / Restart game/server after modification

            [general]
            # 是否启用自动佩戴（玩家拾取契约时自动装备到灵能契约栏位）
            # Auto-equip the contract when picked up
            auto_equip = true
            # 是否在特殊食物物品的 tooltip 上追加生命之织缕加成说明
            # Append Life Thread bonus hint to special food tooltips
            food_tooltip_hint = true
            # 自动扫描全游戏食物：开启后启动时把未配置的可食用物品按下方 [[auto_scan.tier]] 营养档次批量补入特殊食物表（补入后当次生效，无需再次重启）
            # Auto-scan all foods: when enabled, unconfigured edible items are batch-appended to the special food table by nutrition tiers below on startup (takes effect immediately, no second restart needed)
            auto_scan_foods = false

            [taken]
            # 索取1：最大生命乘区修饰符（MULTIPLY_TOTAL 公式：finalValue = value × (1 + modifier)）
            # 默认 -0.9 → 生命 × 0.1 / Range [-1.0, 0.0]
            # Taken 1: max health multiplier (MULTIPLY_TOTAL). Default -0.9 → health × 0.1
            health_multiplier = -0.9
            # 索取2：玩家造成的所有伤害 × 此系数 / 默认 0.1 / Range [0.0, 1.0]
            # Taken 2: damage multiplier
            damage_multiplier = 0.1
            # 索取3：护甲乘区修饰符（MULTIPLY_TOTAL）/ 默认 -1.0 → 护甲 × 0 / Range [-1.0, 0.0]
            # Taken 3: armor multiplier (MULTIPLY_TOTAL). Default -1.0 → armor × 0
            armor_multiplier = -1.0
            # 索取3：护甲韧性乘区修饰符（MULTIPLY_TOTAL）/ 默认 -1.0 → 护甲韧性 × 0 / Range [-1.0, 0.0]
            # Taken 3: armor toughness multiplier (MULTIPLY_TOTAL). Default -1.0 → toughness × 0
            armor_toughness_multiplier = -1.0
            # 索取3：是否销毁玩家四件盔甲 / Destroy all armor pieces on tick
            # Taken 3: destroy all armor pieces
            destroy_armor = true
            # 索取3：盔甲销毁豁免物品名单（注册名）。Curios 饰品（如背饰背包右键穿到胸甲槽）会自动豁免，无需写在此处；此处用于补充其它非 Curios 物品
            # Taken 3: items immune to armor destruction (registry names). Curios accessories are auto-immune; use this for other items
            destroy_armor_immune_items = []
            # 索取4：饥饿等级（0-indexed amplifier，0=饥饿 I，4=饥饿 V）/ Range [0, 127]
            # Taken 4: hunger amplifier (0=I, 4=V)
            hunger_amplifier = 4
            # 索取4：饥饿效果刷新间隔（tick，20tick=1秒）/ Range [1, 72000]
            # Taken 4: hunger refresh interval in ticks
            hunger_refresh_interval = 100
            # 索取4：饥饿效果持续时长（tick，应 ≥ 刷新间隔）/ Range [1, 72000]
            # Taken 4: hunger effect duration in ticks
            hunger_duration = 200
            # 索取4：饥饿效果防清除（拦截 /effect clear、牛奶 cure、其它模组 removeEffect）
            # Taken 4: hunger effect removal protection (blocks /effect clear, milk cure, and mod removeEffect calls)
            hunger_removal_protection = true
            # 索取4：饥饿值归零时扣除的伤害（Float.MAX_VALUE=3.4E38 是默认秒杀）/ Range [1.0, 3.4E38]
            # Taken 4: damage applied when food level reaches 0
            starvation_damage = 3.4028235E38
            # 索取4：是否持续移除玩家身上的饱和效果 / Remove saturation effect continuously
            # Taken 4: remove saturation effect continuously
            immune_saturation = true
            # 索取4：是否持续移除 Farmer's Delight 滋养效果（需安装 FarmersDelight 才生效）
            # Taken 4: remove FarmersDelight nourishment effect (requires FarmersDelight)
            immune_nourishment = true
            # 索取4 扩展：玩家受到任意类型伤害时，追加 = 玩家最大生命 × 此比例 的伤害
            # 默认 0.2（追加 20% 最大生命）/ Range [0.0, 100.0]
            # Taken 4 extension: append damage = max health × this ratio on any damage type
            environmental_append_ratio = 0.2
            # 索取5 + 馈赠5：新食物需进食多少次后才正式记录并给予加成 / 默认 3 / Range [1, 1000]
            # Taken 5 + Gift 5: food eat count threshold
            food_eat_threshold = 3

            [gift]
            # 馈赠1：每秒恢复生命值 = 契约深度 / 此值 / 默认 10 / Range [1, 10000]
            # Gift 1: heal per second = depth / this divisor
            heal_divisor = 10
            # 馈赠1：每秒至少恢复 N 点生命（仅当深度 > 0 时触发）/ 默认 1 / Range [0, 1000]
            # Gift 1: minimum heal per second when depth > 0
            heal_min = 1
            # 馈赠1：满血时（或当次治疗超出满血部分）溢出治疗量转化为馈赠4的伤害吸收（上限=契约深度）
            # Gift 1: overflow healing at full health converts into Gift 4 absorption (cap = contract depth)
            overflow_heal_to_absorption = true
            # 馈赠2：玩家造成的全伤害 × (1 + 玩家最大生命 × 此系数 + 契约深度 × damage_bonus_per_depth)
            # 默认 0.01（最大生命 100 → ×2）/ Range [0.0, 100.0]
            # Gift 2: damage multiplier = 1 + maxHealth × this + contract depth × damage_bonus_per_depth
            damage_bonus_per_health = 0.01
            # 馈赠2：每点契约深度提供的全伤害加成（0.01=每点深度+1%）/ Range [0.0, 100.0]
            # Gift 2: all-damage bonus per contract depth point
            damage_bonus_per_depth = 0.01
            # 馈赠3：防御加成 = 玩家最大生命 × 此比例（ADDITION）
            # 默认 0.1（最大生命 100 → +10 防御）/ Range [0.0, 100.0]
            # Gift 3: defense bonus = maxHealth × this ratio (ADDITION)
            defense_per_health = 0.1
            # 馈赠4：每 tick 伤害吸收增量（上限 = 契约深度）/ 默认 1.0 / Range [0.0, 100.0]
            # Gift 4: absorption increment per tick (cap = contract depth)
            absorption_per_tick = 1.0
            # 馈赠4：血量比例低于此阈值时暂停每tick吸收增长（防止低血量+限伤饰品+吸收无脑赖死）/ 默认 0.5（50%血量）/ Range [0.0, 1.0]
            # Gift 4: pause per-tick absorption growth when HP ratio below this threshold
            absorption_hp_threshold = 0.5
            # 馈赠5：每种新食物给予的契约深度 / 默认 1 / Range [0, 1000000]
            # Gift 5: contract depth granted per new food
            food_depth = 1
            # 馈赠5：每种新食物给予的最大生命加成（ADDITION）/ 默认 1.0 / Range [0.0, 10000.0]
            # Gift 5: max health bonus per new food (ADDITION)
            food_health_bonus = 1.0

            # 契约深度获取配置 / Contract depth acquisition

            [depth]
            # 血量深度：最大生命低于此值不产生深度 / Min max-health before health depth starts
            health_min = 10.0
            # 血量深度系数：阶段 n 满额累计深度 = 系数 × n²（默认 10 → 100血=10深度，1000血=40深度）
            # Health depth coefficient: cumulative depth at end of stage n = coefficient × n²
            health_coefficient = 10

            # 物品献祭深度表：物品注册名 = 献祭深度，每种物品仅能献祭一次，玩家可自由增删
            # Offering depth table: item registry name = depth, each item sacrificeable once, freely editable
            [depth.offering]
            "minecraft:flowering_azalea" = 1
            "l2complements:totemic_gold_ingot" = 1

            # 自动扫描档次表（auto_scan_foods = true 时生效）：营养值 ≥ min_nutrition 的未配置食物按该档 bonus 补入特殊食物表
            # 一个食物只命中第一个满足条件的档次（从高到低匹配），玩家可自由增删档次或修改加成
            # Auto-scan tiers (only when auto_scan_foods = true): unconfigured foods with nutrition >= min_nutrition are appended with this tier's bonus
            # A food matches the first (highest) qualifying tier; tiers and bonuses are freely editable

            # 营养值 >= 8（高级料理）/ Nutrition >= 8 (high-tier meals)
            [[auto_scan.tier]]
            min_nutrition = 8
            attribute = "minecraft:generic.max_health"
            operation = "addition"
            amount = 2.0
            description = "+2最大生命"

            # 营养值 >= 4（普通餐食）/ Nutrition >= 4 (regular meals)
            [[auto_scan.tier]]
            min_nutrition = 4
            attribute = "minecraft:generic.max_health"
            operation = "addition"
            amount = 1.0
            description = "+1最大生命"

            # 营养值 >= 1（零食）/ Nutrition >= 1 (snacks)
            [[auto_scan.tier]]
            min_nutrition = 1
            attribute = "minecraft:generic.max_health"
            operation = "addition"
            amount = 0.5
            description = "+0.5最大生命"

            # 特殊食物加成表 —— 玩家可自由增删任意模组食物
            # Special food bonuses —— players can freely add/remove entries for any mod
            #
            # 三种写法 / Three forms:
            #   ① 平铺单条：attribute/operation/amount/description 直接写在条目里（一个食物一条加成）
            #   ② 嵌套多条：一个食物带 bonuses = [ { ... }, { ... } ]（一个食物多条加成）
            #   ③ 批量套用：food = ["a", "b", ...]（一条加成同时给多个食物）
            #   ① Flat: single bonus written directly in the entry
            #   ② Nested: one food with multiple bonuses via bonuses = [ { ... }, ... ]
            #   ③ Batch: food = ["a", "b", ...] applies one bonus to multiple foods
            #
            # 字段说明 / Field reference:
            #   food        食物注册名（字符串或数组），如 "minecraft:golden_apple" / ["a", "b"]
            #   attribute   属性注册名，如 minecraft:generic.max_health / icy_lib:defense / l2damagetracker:magic_damage
            #   operation   操作类型：addition / multiply_base / multiply_total（缺省为 addition）
            #   amount      数值
            #   description tooltip 显示文本（可中文）

            # minecraft 原版金苹果
            [[special_foods]]
            food = "minecraft:golden_apple"
            attribute = "minecraft:generic.luck"
            operation = "addition"
            amount = 2.2
            description = "+2.2幸运"

            [[special_foods]]
            food = "minecraft:enchanted_golden_apple"
            attribute = "minecraft:generic.luck"
            operation = "addition"
            amount = 8.8
            description = "+8.8幸运"

            # legendary_delicacies 全套 11 种食物（按加成数值分组，food 数组批量套用）
            [[special_foods]]
            food = [
                "legendary_delicacies:life_fruit",
                "legendary_delicacies:jungle_medley",
                "legendary_delicacies:life_soup",
                "legendary_delicacies:life_fruit_jam",
                "legendary_delicacies:life_fruit_ice_cream",
            ]
            attribute = "minecraft:generic.max_health"
            operation = "addition"
            amount = 4.0
            description = "+4最大生命"

            [[special_foods]]
            food = [
                "legendary_delicacies:life_fruit_slice",
                "legendary_delicacies:overgrown_with_weeds",
                "legendary_delicacies:sprout_pasta",
            ]
            attribute = "minecraft:generic.max_health"
            operation = "addition"
            amount = 2.0
            description = "+2最大生命"

            [[special_foods]]
            food = "legendary_delicacies:life_fruit_pudding"
            attribute = "minecraft:generic.max_health"
            operation = "addition"
            amount = 8.0
            description = "+8最大生命"

            [[special_foods]]
            food = [
                "legendary_delicacies:mossy_cobblestone_cake_slice",
                "legendary_delicacies:life_fruit_milkshake",
            ]
            attribute = "minecraft:generic.max_health"
            operation = "addition"
            amount = 1.0
            description = "+1最大生命"

            # youkaishomecoming 全套 5 种食物（多属性的食物用嵌套 bonuses）
            [[special_foods]]
            food = "youkaishomecoming:koishi_mousse"
            bonuses = [
                { attribute = "minecraft:generic.max_health", operation = "addition", amount = 2.0, description = "+2最大生命" },
                { attribute = "minecraft:generic.luck", operation = "addition", amount = 1.0, description = "+1幸运" },
            ]

            [[special_foods]]
            food = "youkaishomecoming:higi_doughnut"
            bonuses = [
                { attribute = "l2damagetracker:magic_damage", operation = "multiply_base", amount = 0.05, description = "+5%魔法伤害" },
                { attribute = "minecraft:generic.movement_speed", operation = "multiply_base", amount = 0.10, description = "+10%移动速度" },
            ]

            [[special_foods]]
            food = "youkaishomecoming:fairy_candy"
            attribute = "l2damagetracker:magic_damage"
            operation = "multiply_base"
            amount = 0.10
            description = "+10%魔法伤害"

            [[special_foods]]
            food = "youkaishomecoming:udumbara_cake"
            attribute = "l2damagetracker:magic_damage"
            operation = "multiply_base"
            amount = 0.05
            description = "+5%魔法伤害"

            [[special_foods]]
            food = "youkaishomecoming:poor_god_soup"
            attribute = "minecraft:generic.luck"
            operation = "addition"
            amount = 2.0
            description = "+2幸运"

            # 最复杂示例：caerula_arbor:elite_cavair —— 5 条加成合并为一个条目（嵌套 bonuses）
            [[special_foods]]
            food = "caerula_arbor:elite_cavair"
            bonuses = [
                { attribute = "minecraft:generic.max_health", operation = "addition", amount = 5.0, description = "+5最大生命" },
                { attribute = "minecraft:generic.attack_damage", operation = "addition", amount = 5.0, description = "+5攻击伤害" },
                { attribute = "icy_lib:defense", operation = "addition", amount = 5.0, description = "+5防御" },
                { attribute = "l2damagetracker:bow_strength", operation = "addition", amount = 0.1, description = "+0.1弹射物伤害" },
                { attribute = "minecraft:generic.movement_speed", operation = "multiply_base", amount = 0.10, description = "+10%移动速度" },
            ]
            """;

        try {
            // This runs only when the file is missing; writeString with no options creates the
            // file, so the reload that follows parses exactly this text.
            Files.writeString(CONFIG_FILE, defaultToml);
            SymeTec.LOGGER.info("Created default life_thread.toml at {}", CONFIG_FILE);
        } catch (IOException e) {
            // A failed write produces only a log line; load carries on to reload regardless.
            SymeTec.LOGGER.error("Failed to write default life_thread.toml", e);
        }
    }
}
