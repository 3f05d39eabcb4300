/*
 * Loads a TOML file under the Forge config directory into public static volatile fields that game
 * code reads directly. load creates the directory, then either writes a commented default text or
 * asks TomlMigration to add keys missing from an existing file, and finally calls reload. reload
 * reads each dotted key through type-checking helpers that fall back to hardcoded defaults, and
 * reassigns every field; list fields receive new lists rather than being edited in place. Defaults
 * are repeated in the field initializers, the reload fallbacks, MIGRATIONS and the writeDefault
 * text, so a changed default has to be changed in each place.
 */
package com.symetec.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.symetec.SymeTec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 魂灵之月窠全局 TOML 配置 —— 全部数值参数均由 {@code soul_moon_nest.toml} 驱动。
 *
 * <p>配置文件位于 {@code config/icy/soul_moon_nest.toml}，首次加载时自动生成带注释的默认文件。
 * 使用方直接读取本类的 {@code public static} 字段。</p>
 *
 * <p>线程安全：{@link #reload()} 逐个重赋各 volatile 字段，读端可见每个字段的最新写入。</p>
 */
public class SoulMoonNestConfig {

    /**
     * Both paths are resolved once, at class initialization; load creates CONFIG_DIR, and
     * writeDefault and reload use CONFIG_FILE.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("icy");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("soul_moon_nest.toml");

    // ===== 通用 =====
    /** 是否启用自动佩戴 */
    public static volatile boolean AUTO_EQUIP = true;

    // ===== 维度削减 =====
    /** 维度削减条目：维度 ID、显示名与削减值 */
    public record DimensionPenalty(String dimensionId, String name, double penalty) {}

    /**
     * 维度全属性削减表 —— 条目可在配置中自由增删，非法 ID 的条目会被跳过。
     * {@link #reload()} 整体重赋此 volatile 引用，读取方拿到的是某次写入的完整快照。
     */
    public static volatile List<DimensionPenalty> DIMENSION_PENALTIES = defaultDimensionPenalties();

    /**
     * Serves as the field initializer and as reload's fallback whenever parsing yields no valid
     * entries. An empty dimensions table, or one in which every id is rejected, therefore restores
     * these four entries rather than removing all penalties.
     */
    private static List<DimensionPenalty> defaultDimensionPenalties() {
        return List.of(
                new DimensionPenalty("minecraft:overworld", "主世界", -0.4),
                new DimensionPenalty("minecraft:the_nether", "下界", -0.5),
                new DimensionPenalty("twilightforest:twilight_forest", "暮色森林", -0.3),
                new DimensionPenalty("minecraft:the_end", "末地", -0.2));
    }

    // ===== 馈赠 =====
    /** 馈赠3：灵魂汲取 —— 击杀实体时，其最大生命 / 此值 转化为护盾 */
    public static volatile int SOUL_DRAIN_DIVISOR = 10;

    /** 馈赠1：物理伤害减免系数 —— 仅在护盾存在时生效，实际伤害 × 此系数 */
    public static volatile double PHYSICAL_DAMAGE_REDUCTION = 0.1;

    /** 馈赠5：灵魂威能 —— 每点契约深度增加的全伤害加成系数 */
    public static volatile double SOUL_POWER_DAMAGE_COEFF = 0.002;

    /** 馈赠2/4：护盾上限系数 —— 护盾上限 = 契约深度 × 此系数 */
    public static volatile double DEATH_SHIELD_COEFF = 100.0;

    /** 馈赠2：锁血数值 —— 佩戴后玩家最大生命被锁定到此值 */
    public static volatile double MAX_HP_LOCK_VALUE = 1.0;

    /** 馈赠1：进食豁免名单 —— 名单内物品不受「无法进食」限制，填物品注册名（modid:path）。默认含土豆盛宴的世纪土豆「万象」 */
    public static volatile List<String> EDIBLE_WHITELIST = defaultEdibleWhitelist();

    /**
     * Used as the initial value, as the migration default, and by reload when the key is missing
     * or not an array. An explicit empty array in the file still produces an empty list, unlike
     * the dimension table.
     */
    private static List<String> defaultEdibleWhitelist() {
        return List.of("spudiversity:every_thing_potato");
    }

    /** 馈赠1：DEBUFF免疫豁免名单 —— 名单内负面效果不会被免疫（可正常上身），填效果注册名（modid:path，如 minecraft:poison）。默认空=全部负面效果均免疫 */
    public static volatile List<String> DEBUFF_IMMUNITY_EXEMPTIONS = defaultDebuffImmunityExemptions();

    /**
     * Empty means no effect is exempt. The same empty list serves as the initial value, the
     * migration default and reload's fallback.
     */
    private static List<String> defaultDebuffImmunityExemptions() {
        return List.of();
    }

    // ===== 深度来源 =====
    /** 每击杀一次有效实体增加的契约深度 */
    public static volatile int KILL_DEPTH_PER_KILL = 1;

    /** 每种实体可贡献深度的击杀次数上限（超出该次数后击杀该实体不再增加深度） */
    public static volatile int KILL_COUNT_PER_ENTITY = 5;

    // ===== 违约 =====
    /** 违约扣除的契约深度（普通模式） */
    public static volatile int BREACH_PENALTY = 5;

    /** 违约扣除的契约深度（极限模式） */
    public static volatile int BREACH_PENALTY_HARDCORE = 100;

    /** 违约惩罚的全属性乘区修饰符（MULTIPLY_TOTAL） */
    public static volatile double BREACH_ATTRIBUTE_MULT = -0.99;

    // ===== 加载 =====

    /** 首次加载配置（文件不存在则生成带注释默认值，存在则补入缺失的新键）。 */
    public static void load() {
        // A failure here is only logged, and load continues. The write or read that follows then
        // fails too, and that failure is caught and logged in turn.
        try {
            Files.createDirectories(CONFIG_DIR);
        } catch (IOException e) {
            SymeTec.LOGGER.error("Failed to create config directory: {}", CONFIG_DIR, e);
        }

        // Only absence triggers the default text. A file that exists, even an empty one, goes
        // through migration and is never overwritten.
        if (!Files.exists(CONFIG_FILE)) {
            writeDefault();
        } else {
            // The returned count of inserted keys is logged only when it is positive, so an
            // up-to-date file produces no migration message.
            int added = TomlMigration.migrate(CONFIG_FILE, MIGRATIONS);
            if (added > 0) SymeTec.LOGGER.info("Migrated {} new key(s) into {}", added, CONFIG_FILE);
        }
        // Runs in both branches, so the fields reflect the file just written or migrated. If
        // writing failed, reload's own error is logged and the fields keep their initializer
        // values.
        reload();
    }

    /** 老版本 soul_moon_nest.toml 缺新增键时补入的默认值（含描述注释，对齐 writeDefault 风格）。 */
    private static final List<TomlMigration.Entry> MIGRATIONS = List.of(
            TomlMigration.Entry.of("depth", "kill_depth_per_kill", 1,
                    "每击杀一次有效实体增加的契约深度 / 默认 1 / Range [0, 1000000]",
                    "Contract depth granted per qualifying entity kill"),
            TomlMigration.Entry.of("depth", "kill_count_per_entity", 5,
                    "每种实体可贡献深度的击杀次数上限（超出该次数后击杀该实体不再增加深度）/ 默认 5 / Range [0, 1000000]",
                    "Max kills per entity type that can grant depth (further kills grant nothing)"),
            TomlMigration.Entry.of("gift", "edible_whitelist", defaultEdibleWhitelist(),
                    "馈赠1：进食豁免名单 —— 名单内物品不受「无法进食」限制，填物品注册名（modid:path）",
                    "默认含土豆盛宴的世纪土豆「万象」/ Default: Potato Feast's every_thing_potato (spudiversity)",
                    "Gift 1: edible whitelist — items in this list bypass the no-eating restriction (registry names)"),
            TomlMigration.Entry.of("gift", "debuff_immunity_exemptions", defaultDebuffImmunityExemptions(),
                    "馈赠1：DEBUFF免疫豁免名单 —— 名单内负面效果不会被免疫（可正常上身），填效果注册名（modid:path），"
                            + "如 minecraft:poison、minecraft:wither；默认空=全部负面效果均免疫",
                    "Gift 1: debuff immunity exemptions — harmful effects in this list are NOT immunized and apply normally (registry names); empty = all harmful effects immunized")
    );

    /** 重新读取配置文件并应用各参数。 */
    public static void reload() {
        // A fresh config object is built and closed on every call; nothing is cached between
        // reloads. Any exception, such as a TOML syntax error, lands in the catch below. Fields
        // assigned before the failing step keep their new values, and later fields keep their
        // previous ones.
        try (CommentedFileConfig config = CommentedFileConfig.builder(CONFIG_FILE).build()) {
            config.load();

            // Keys are dotted paths, so "general.auto_equip" is the key auto_equip inside the
            // [general] table.
            AUTO_EQUIP = getBool(config, "general.auto_equip", true);

            List<DimensionPenalty> dims = loadDimensionPenalties(config);
            // For example, a file whose only entry has id "bad id!" is rejected by the parser,
            // dims is empty, and the four default dimensions are used.
            DIMENSION_PENALTIES = dims.isEmpty() ? defaultDimensionPenalties() : dims;

            // The gift and breach values are stored exactly as read, without range clamping. Only
            // the two depth keys below are clamped.
            SOUL_DRAIN_DIVISOR = getInt(config, "gift.soul_drain_divisor", 10);
            PHYSICAL_DAMAGE_REDUCTION = getDouble(config, "gift.physical_damage_reduction", 0.1);
            SOUL_POWER_DAMAGE_COEFF = getDouble(config, "gift.soul_power_damage_coeff", 0.002);
            DEATH_SHIELD_COEFF = getDouble(config, "gift.death_shield_coeff", 100.0);
            MAX_HP_LOCK_VALUE = getDouble(config, "gift.max_hp_lock_value", 1.0);
            // The whitelist has its own parser, while the exemption list goes through the generic
            // helper with an explicit default. Both drop names that fail the
            // ResourceLocation.m_135820_ check.
            EDIBLE_WHITELIST = loadEdibleWhitelist(config);
            DEBUFF_IMMUNITY_EXEMPTIONS = loadRegistryNameList(config, "gift.debuff_immunity_exemptions", defaultDebuffImmunityExemptions());

            BREACH_PENALTY = getInt(config, "breach.penalty", 5);
            BREACH_PENALTY_HARDCORE = getInt(config, "breach.penalty_hardcore", 100);
            BREACH_ATTRIBUTE_MULT = getDouble(config, "breach.attribute_multiplier", -0.99);

            // Negative values are raised to 0, so kill_depth_per_kill = -3 becomes 0 and a kill
            // adds no depth.
            KILL_DEPTH_PER_KILL = Math.max(0, getInt(config, "depth.kill_depth_per_kill", 1));
            KILL_COUNT_PER_ENTITY = Math.max(0, getInt(config, "depth.kill_count_per_entity", 5));

            SymeTec.LOGGER.info("Loaded SoulMoonNest config from {}", CONFIG_FILE);
        } catch (Exception e) {
            SymeTec.LOGGER.error("Failed to load SoulMoonNest config from {}", CONFIG_FILE, e);
        }
    }

    // ===== 解析辅助 =====

    private static boolean getBool(CommentedFileConfig config, String path, boolean def) {
        Object v = config.get(path);
        // Only a real TOML boolean is accepted. A string such as "true" falls back to def.
        return v instanceof Boolean b ? b : def;
    }

    private static int getInt(CommentedFileConfig config, String path, int def) {
        Object v = config.get(path);
        // Any Number is accepted and truncated by intValue: 2.9 becomes 2. A long outside int
        // range wraps according to Java's narrowing rules.
        return v instanceof Number n ? n.intValue() : def;
    }

    private static double getDouble(CommentedFileConfig config, String path, double def) {
        Object v = config.get(path);
        // An integer literal is also accepted, so death_shield_coeff = 100 is read as 100.0
        // instead of falling back to the default.
        return v instanceof Number n ? n.doubleValue() : def;
    }

    /** 解析 {@code [[taken.dimensions]]} 表：保留所有合法 ResourceLocation 条目（id/name/penalty）。 */
    private static List<DimensionPenalty> loadDimensionPenalties(CommentedFileConfig config) {
        // An array of tables comes back as a List of UnmodifiableConfig. If the key is missing or
        // not a list, the method returns an empty list and reload substitutes the defaults.
        Object raw = config.get("taken.dimensions");
        if (raw instanceof List<?> list) {
            List<DimensionPenalty> penalties = new ArrayList<>();
            for (Object o : list) {
                // Elements that are not tables are skipped silently.
                if (o instanceof UnmodifiableConfig u) {
                    Object idObj = u.get("id");
                    // A missing id becomes "" and is skipped. A non-string id is converted with
                    // String.valueOf, so 5 becomes "5" and is then checked like any other text.
                    String id = idObj == null ? "" : String.valueOf(idObj);
                    // Entries for which ResourceLocation.m_135820_ returns null are dropped, and
                    // parsing continues with the next element.
                    if (id.isEmpty() || ResourceLocation.m_135820_(id) == null) continue; // 跳过非法 ID
                    Object nameObj = u.get("name");
                    // Without a name, the id doubles as the display name.
                    String name = nameObj == null ? id : String.valueOf(nameObj);
                    // A missing or non-numeric penalty becomes 0.0. The entry is kept but applies
                    // no reduction, and the value is not checked against any range.
                    double penalty = u.get("penalty") instanceof Number n ? n.doubleValue() : 0.0;
                    penalties.add(new DimensionPenalty(id, name, penalty));
                }
            }
            return penalties;
        }
        return List.of();
    }

    /** 解析 {@code gift.edible_whitelist} 字符串数组（物品注册名 modid:path）。 */
    private static List<String> loadEdibleWhitelist(CommentedFileConfig config) {
        Object raw = config.get("gift.edible_whitelist");
        if (raw instanceof List<?> list) {
            List<String> ids = new ArrayList<>();
            for (Object o : list) {
                // Each element is stringified before the check, so a number 3 in the array becomes
                // "3" and is tested as a registry name.
                String id = String.valueOf(o);
                if (ResourceLocation.m_135820_(id) != null) ids.add(id);
            }
            // List.copyOf returns an unmodifiable snapshot, so readers of the volatile field
            // cannot change the shared list.
            return List.copyOf(ids);
        }
        return defaultEdibleWhitelist();
    }

    /** 解析注册名字符串数组（跳过非法 modid:path），该键不是数组时返回 def。 */
    private static List<String> loadRegistryNameList(CommentedFileConfig config, String path, List<String> def) {
        // Filters in the same way as loadEdibleWhitelist, but the caller supplies the fallback for
        // a missing or non-array key. A valid empty array returns an empty list, not def.
        Object raw = config.get(path);
        if (raw instanceof List<?> list) {
            List<String> ids = new ArrayList<>();
            for (Object o : list) {
                String id = String.valueOf(o);
                if (ResourceLocation.m_135820_(id) != null) ids.add(id);
            }
            return List.copyOf(ids);
        }
        return def;
    }

    // ===== 默认配置生成 =====

    private static void writeDefault() {
        // This text reaches disk only when the file is absent, and existing files are never
        // rewritten from it. Keys added later must also go into MIGRATIONS to reach older files,
        // and the values here must match the fallbacks used in reload.
        final String defaultToml = """
                # 魂灵之月窠的契约配置 —— 全部数值参数
                # Configuration for Soul Moon Nest Contract —— all numerical parameters
                # 修改后需重启游戏/服务端生效 / Restart game/server after modification

                [general]
                # 是否启用自动佩戴（玩家拾取契约时自动装备到灵能契约栏位）
                # Auto-equip the contract when picked up
                auto_equip = true

                [taken]
                # 维度全属性削减表：佩戴契约时，身处下列维度会受到全属性削减
                # penalty 为 MULTIPLY_TOTAL 修饰符值（公式：最终值 = 原值 × (1 + penalty)）
                # 例如 -0.4 → 全属性 × 0.6；penalty 范围 [-1.0, 0.0]
                # 玩家可自由增删条目，支持任意模组维度（维度不存在时该条静默跳过）
                # Dimension attribute penalty table: while wearing the contract, being in these dimensions reduces all attributes
                # penalty is a MULTIPLY_TOTAL modifier (final = original × (1 + penalty)); range [-1.0, 0.0]
                # Entries are freely editable; dimensions from unloaded mods are silently skipped

                [[taken.dimensions]]
                id = "minecraft:overworld"
                name = "主世界"
                penalty = -0.4

                [[taken.dimensions]]
                id = "minecraft:the_nether"
                name = "下界"
                penalty = -0.5

                [[taken.dimensions]]
                id = "twilightforest:twilight_forest"
                name = "暮色森林"
                penalty = -0.3

                [[taken.dimensions]]
                id = "minecraft:the_end"
                name = "末地"
                penalty = -0.2

                # 其他模组维度示例（复制并去掉注释即可启用）/ Example for another mod's dimension (uncomment to enable):
                # [[taken.dimensions]]
                # id = "some_mod:some_dimension"
                # name = "某维度"
                # penalty = -0.5

                [gift]
                # 馈赠3：灵魂汲取 —— 击杀实体时，其最大生命 / 此值 转化为护盾 / 默认 10 / Range [1, 10000]
                # Gift 3: shield gain = entity max health / this divisor
                soul_drain_divisor = 10
                # 馈赠1：物理伤害减免系数（仅在护盾存在时生效，实际伤害 × 此系数）
                # 默认 0.1（减免 90%）/ Range [0.0, 1.0]
                # Gift 1: physical damage multiplier (only when shield exists)
                physical_damage_reduction = 0.1
                # 馈赠5：灵魂威能 —— 每点契约深度增加的全伤害加成系数
                # 默认 0.002（每点深度 +0.2% 全伤害）/ Range [0.0, 1.0]
                # Gift 5: all-damage bonus per depth point
                soul_power_damage_coeff = 0.002
                # 馈赠2/4：护盾上限系数 —— 护盾上限 = 契约深度 × 此系数
                # 默认 100 / Range [1.0, 10000.0]
                # Gift 2/4: shield cap = contract depth × this coefficient
                death_shield_coeff = 100.0
                # 馈赠2：锁血数值 —— 佩戴后玩家最大生命被锁定到此值
                # 默认 1.0（锁 1 血）/ Range [0.1, 100.0]
                # Gift 2: max health locked to this value
                max_hp_lock_value = 1.0
                # 馈赠1：进食豁免名单 —— 名单内物品不受「无法进食」限制，填物品注册名（modid:path）
                # 默认含土豆盛宴的世纪土豆「万象」/ Default: Potato Feast's every_thing_potato (spudiversity)
                # Gift 1: edible whitelist — items in this list bypass the no-eating restriction (registry names)
                edible_whitelist = ["spudiversity:every_thing_potato"]
                # 馈赠1：DEBUFF免疫豁免名单 —— 名单内负面效果不会被免疫（可正常上身），填效果注册名（modid:path）
                # 例如 minecraft:poison（中毒）、minecraft:wither（凋零）、minecraft:darkness（黑暗）
                # 默认空 = 全部负面效果均免疫；加上某个效果ID后该效果可正常作用于契约佩戴者
                # Gift 1: harmful effects in this list are NOT immunized and apply normally (registry names); empty = all harmful effects immunized
                debuff_immunity_exemptions = []

                # 契约深度来源 / Contract depth sources
                [depth]
                # 每击杀一次有效实体增加的契约深度 / 默认 1 / Range [0, 1000000]
                # Contract depth granted per qualifying entity kill
                kill_depth_per_kill = 1
                # 每种实体可贡献深度的击杀次数上限（超出该次数后击杀该实体不再增加深度）/ 默认 5 / Range [0, 1000000]
                # Max kills per entity type that can grant depth (further kills grant nothing)
                kill_count_per_entity = 5

                [breach]
                # 违约：死亡回魂时扣除的契约深度（普通模式）/ 默认 5 / Range [0, 1000000]
                # Breach: depth deducted on death revive (normal mode)
                penalty = 5
                # 违约：死亡回魂时扣除的契约深度（极限模式）/ 默认 100 / Range [0, 1000000]
                # Breach: depth deducted on death revive (hardcore mode)
                penalty_hardcore = 100
                # 违约：违约惩罚的全属性乘区修饰符（MULTIPLY_TOTAL）
                # 默认 -0.99 → 全属性 × 0.01 / Range [-1.0, 0.0]
                # Breach: attribute multiplier on breach (MULTIPLY_TOTAL). Default -0.99 → × 0.01
                attribute_multiplier = -0.99
                """;

        try {
            // Files.writeString encodes as UTF-8 by default, which keeps the Chinese comments
            // intact. On failure the error is logged and load still calls reload, which then logs
            // its own failure.
            Files.writeString(CONFIG_FILE, defaultToml);
            SymeTec.LOGGER.info("Created default soul_moon_nest.toml at {}", CONFIG_FILE);
        } catch (IOException e) {
            SymeTec.LOGGER.error("Failed to write default soul_moon_nest.toml", e);
        }
    }
}
