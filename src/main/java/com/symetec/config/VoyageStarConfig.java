/*
 * Loads the voyage star's tunable values from a TOML file in an "icy" folder under the Forge
 * config directory into public static volatile fields that other code reads directly. load()
 * creates the folder, writes a default file when none exists, then calls reload(), which reads
 * each key and falls back to a default when the key is missing or has the wrong type. The stage
 * offering table is parsed into an unmodifiable map keyed by from_stage and falls back to the
 * built-in table when nothing valid is found. Errors are logged, never thrown to callers.
 */
package com.symetec.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.symetec.SymeTec;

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
 * 远航星外置配置（聚爆/震谐战斗模块、星海庇护与各阶段献祭供品表）
 * Externalized config: combat modules, shelter, and stage offering tables.
 *
 * 配置文件：config/icy/voyage_star.toml
 * 缺失时自动生成默认版本。
 */
public class VoyageStarConfig {

    /**
     * Resolved once when the class initialises; load() creates this folder if it is absent.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("icy");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("voyage_star.toml");

    // 一般 (General)
    /** 阶段0→1触发食物注册名：任意玩家进食该食物后，佩戴阶段0远航星的玩家被传送至进食者身旁并进阶阶段1 */
    public static volatile String TRIGGER_FOOD_ID = "spudiversity:edelweiss_potato";

    // 聚爆战斗 (Combat)
    /** 聚爆引爆倍率表（按阶段）；数组长度即该阶段的层数上限 */
    public static volatile float[] JU_BAO_MULT_STAGE1 = {0.56f, 1.0f, 1.34f, 1.47f, 1.9f, 4.0f};
    /**
     * Reload replaces these arrays with new ones rather than editing them in place, so readers see
     * either the old array or the new one through the volatile reference.
     */
    public static volatile float[] JU_BAO_MULT_STAGE2 = {0.56f, 1.0f, 1.34f, 1.47f, 1.9f, 2.3f, 5.0f};
    public static volatile float[] JU_BAO_MULT_STAGE4 = {0.6f, 1.1f, 1.8f, 2.4f, 3.0f, 3.6f, 6.0f};
    /** 对持有[聚爆]的目标造成伤害时无视的护甲比例 */
    public static volatile float JU_BAO_ARMOR_PEN = 0.08f;
    public static volatile double JU_BAO_AOE_RADIUS = 3.0;

    // 震谐战斗 (Combat)
    public static volatile int GAN_SHE_THRESHOLD_BASE = 100;
    /**
     * The generated default file documents this threshold for stages 5 to 6; the base value covers
     * stages 1 to 4.
     */
    public static volatile int GAN_SHE_THRESHOLD_STAGE5 = 80;
    /**
     * The generated default file documents this threshold for stages 7 and above.
     */
    public static volatile int GAN_SHE_THRESHOLD_STAGE7 = 60;
    /** 震谐·偏移持续时间（tick） */
    public static volatile int OFFSET_DURATION_TICKS = 80;
    /** 震谐·偏移：持有者攻击伤害乘数 */
    public static volatile float OFFSET_OUTGOING_MULT = 0.5f;
    /** 震谐·偏移：持有者受到伤害乘数 */
    public static volatile float OFFSET_INCOMING_MULT = 1.5f;

    // 星海庇护 (Shelter)
    public static volatile int SHELTER_COOLDOWN_TICKS = 6000;
    /**
     * Counted in ticks; at 20 ticks per second the default of 100 is 5 seconds.
     */
    public static volatile int SHELTER_DURATION_TICKS = 100;
    /** 提供给友方的伤害吸收 = 佩戴者攻击力 × 此系数 */
    public static volatile float SHELTER_ABSORPTION_MULT = 3.6f;
    /** 庇护光环范围（格） */
    public static volatile double SHELTER_RADIUS = 16.0;

    // HUD 准星状态同步
    public static volatile int SYNC_INTERVAL_TICKS = 5;
    /**
     * Distance in blocks, read from sync.raycast_reach.
     */
    public static volatile double SYNC_REACH = 20.0;

    /** 各阶段献祭供品表：key = from_stage，value = 该阶段所需供品列表；解析后不可变。 */
    private static volatile Map<Integer, List<OfferingDef>> OFFERINGS = defaultOfferings();

    /** 单项供品：type 为 item（普通物品，按 id 注册名匹配）或 record（匹配任意音乐唱片，忽略 id） */
    public record OfferingDef(String type, String id, int count, String name) {
        /**
         * The match ignores case, so "RECORD" also counts; loadOfferings uses the same test to
         * decide whether an id is required.
         */
        public boolean isRecord() {
            return "record".equalsIgnoreCase(type);
        }
    }

    /** 取阶段可献祭供品（只读列表，无需拷贝） */
    public static List<OfferingDef> getOfferings(int stage) {
        // A stage with no entry gives an empty immutable list instead of null; the stored lists
        // are unmodifiable, so callers cannot change the table.
        return OFFERINGS.getOrDefault(stage, Collections.emptyList());
    }

    public static void load() {
        // A failure here is only logged; the steps below still run and log their own errors.
        try {
            Files.createDirectories(CONFIG_DIR);
        } catch (IOException e) {
            SymeTec.LOGGER.error("Failed to create config directory: {}", CONFIG_DIR, e);
        }

        // An existing file is never overwritten, so edits made by users survive restarts.
        if (!Files.exists(CONFIG_FILE)) {
            writeDefault();
        }
        // Runs even if writing the default failed, in which case reading fails and the current
        // values stay in place.
        reload();
    }

    // 重新读取配置文件
    public static void reload() {
        // try-with-resources closes the file config once every value has been copied out.
        try (CommentedFileConfig config = CommentedFileConfig.builder(CONFIG_FILE).build()) {
            config.load();

            // The fallback is the literal default, so deleting this key restores the original food
            // id.
            TRIGGER_FOOD_ID = getString(config, "general.trigger_food_id", "spudiversity:edelweiss_potato");

            // Unlike the scalar keys, the fallback is the current array, so deleting this key
            // after an earlier reload keeps the previously loaded table rather than the built-in
            // one.
            JU_BAO_MULT_STAGE1 = getFloatArray(config, "jubao.multipliers_stage1", JU_BAO_MULT_STAGE1);
            JU_BAO_MULT_STAGE2 = getFloatArray(config, "jubao.multipliers_stage2", JU_BAO_MULT_STAGE2);
            JU_BAO_MULT_STAGE4 = getFloatArray(config, "jubao.multipliers_stage4", JU_BAO_MULT_STAGE4);
            // The TOML value is read as a double and narrowed to float, so 0.08 is stored as the
            // nearest float.
            JU_BAO_ARMOR_PEN = (float) getDouble(config, "jubao.armor_penetration", 0.08);
            JU_BAO_AOE_RADIUS = getDouble(config, "jubao.aoe_radius", 3.0);

            GAN_SHE_THRESHOLD_BASE = getInt(config, "zhenshe.threshold_base", 100);
            GAN_SHE_THRESHOLD_STAGE5 = getInt(config, "zhenshe.threshold_stage5", 80);
            GAN_SHE_THRESHOLD_STAGE7 = getInt(config, "zhenshe.threshold_stage7", 60);
            OFFSET_DURATION_TICKS = getInt(config, "zhenshe.offset_duration_ticks", 80);
            OFFSET_OUTGOING_MULT = (float) getDouble(config, "zhenshe.offset_outgoing_damage_mult", 0.5);
            OFFSET_INCOMING_MULT = (float) getDouble(config, "zhenshe.offset_incoming_damage_mult", 1.5);

            SHELTER_COOLDOWN_TICKS = getInt(config, "shelter.cooldown_ticks", 6000);
            SHELTER_DURATION_TICKS = getInt(config, "shelter.duration_ticks", 100);
            SHELTER_ABSORPTION_MULT = (float) getDouble(config, "shelter.absorption_multiplier", 3.6);
            SHELTER_RADIUS = getDouble(config, "shelter.radius", 16.0);

            // Keeps the interval at least one tick; a configured 0 or -3 becomes 1.
            SYNC_INTERVAL_TICKS = Math.max(1, getInt(config, "sync.interval_ticks", 5));
            SYNC_REACH = getDouble(config, "sync.raycast_reach", 20.0);

            // Assigned last, so an exception thrown by an earlier step leaves the previous table
            // in place.
            OFFERINGS = loadOfferings(config);

            SymeTec.LOGGER.info("Loaded VoyageStar config from {} ({} offering stages)", CONFIG_FILE, OFFERINGS.size());
        } catch (Exception e) {
            SymeTec.LOGGER.error("Failed to load VoyageStar config from {}", CONFIG_FILE, e);
        }
    }

    private static String getString(CommentedFileConfig config, String path, String def) {
        Object v = config.get(path);
        // An empty string counts as missing, and a non-string value such as a number also falls
        // back to the default.
        return v instanceof String s && !s.isEmpty() ? s : def;
    }

    private static int getInt(CommentedFileConfig config, String path, int def) {
        Object v = config.get(path);
        // Any numeric type is accepted; a fractional value is truncated toward zero, so 2.9
        // becomes 2.
        return v instanceof Number n ? n.intValue() : def;
    }

    private static double getDouble(CommentedFileConfig config, String path, double def) {
        Object v = config.get(path);
        // Integer values are accepted too, so radius = 16 reads as 16.0.
        return v instanceof Number n ? n.doubleValue() : def;
    }

    /** 读取浮点数组，长度以配置为准；元素类型不符时回退默认值。 */
    private static float[] getFloatArray(CommentedFileConfig config, String path, float[] def) {
        Object raw = config.get(path);
        if (!(raw instanceof List<?> list) || list.isEmpty()) {
            // A missing key, a non-list value or an empty list gives a copy of the default, so the
            // stack cap can never be set to zero.
            return def.clone();
        }
        // The length follows the config, so adding or removing entries changes that stage's stack
        // cap.
        float[] arr = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            // A non-number entry takes the default at the same index, or the default's last entry
            // beyond its length; with a 6-entry default, a bad 8th entry becomes def[5], which is
            // 4.0.
            arr[i] = o instanceof Number n ? n.floatValue() : (i < def.length ? def[i] : def[def.length - 1]);
        }
        return arr;
    }

    /** 解析 [[offerings.stage]] 数组表；解析失败或为空时回退到默认表。 */
    private static Map<Integer, List<OfferingDef>> loadOfferings(CommentedFileConfig config) {
        Object raw = config.get("offerings.stage");
        // If the whole [[offerings.stage]] array is missing or empty, the built-in table is used.
        if (!(raw instanceof List<?> list) || list.isEmpty()) {
            return defaultOfferings();
        }
        // LinkedHashMap keeps file order; a repeated from_stage replaces the earlier entry, so the
        // last one in the file wins.
        Map<Integer, List<OfferingDef>> offerings = new LinkedHashMap<>();
        for (Object o : list) {
            // Each stage is parsed in its own try block, so one malformed stage is logged and
            // skipped without discarding the others.
            try {
                if (!(o instanceof UnmodifiableConfig u)) continue;
                Object fromStageObj = u.get("from_stage");
                // A stage whose from_stage is missing or not numeric is skipped silently.
                if (!(fromStageObj instanceof Number)) continue;
                int fromStage = ((Number) fromStageObj).intValue();
                Object arr = u.get("items");
                if (!(arr instanceof List<?> l) || l.isEmpty()) continue;
                List<OfferingDef> defs = new ArrayList<>();
                for (Object itemObj : l) {
                    if (!(itemObj instanceof UnmodifiableConfig it)) continue;
                    // type defaults to "item"; String.valueOf turns a non-string type into text,
                    // which then fails the record check and is treated as an item.
                    String type = String.valueOf(it.getOrElse("type", "item"));
                    Object idObj = it.get("id");
                    String id = idObj == null ? "" : String.valueOf(idObj);
                    // Record entries may omit id; any other type without an id is dropped.
                    if (!"record".equalsIgnoreCase(type) && id.isEmpty()) continue;
                    int count = it.get("count") instanceof Number c ? c.intValue() : 1;
                    // Entries with a count of zero or less are dropped; a missing or non-numeric
                    // count means 1.
                    if (count <= 0) continue;
                    Object nameObj = it.get("name");
                    // The display name falls back to the id, so a record entry with neither field
                    // gets an empty name.
                    String name = nameObj == null ? id : String.valueOf(nameObj);
                    defs.add(new OfferingDef(type, id, count, name));
                }
                // A stage with no valid items is left out entirely, so getOfferings returns an
                // empty list for it.
                if (!defs.isEmpty()) {
                    offerings.put(fromStage, Collections.unmodifiableList(defs));
                }
            } catch (Exception ex) {
                SymeTec.LOGGER.warn("Failed to parse voyage star offering stage: {}", o, ex);
            }
        }
        // If every stage entry was invalid, the built-in table is returned rather than an empty
        // map.
        if (offerings.isEmpty()) {
            return defaultOfferings();
        }
        return Collections.unmodifiableMap(offerings);
    }

    /** 默认供品表。 */
    private static Map<Integer, List<OfferingDef>> defaultOfferings() {
        Map<Integer, List<OfferingDef>> m = new LinkedHashMap<>();
        // Mirrors the [[offerings.stage]] blocks in writeDefault, so a missing file and a fresh
        // default file produce the same table.
        m.put(1, List.of(new OfferingDef("item", "celestial_core:fire_essence", 64, "火焰精华")));
        m.put(2, List.of(
                new OfferingDef("item", "l2complements:hard_ice", 64, "告死寒霜"),
                new OfferingDef("record", "", 16, "音乐唱片")));
        m.put(3, List.of(new OfferingDef("item", "twilightforest:fiery_ingot", 64, "炽铁锭")));
        m.put(4, List.of(new OfferingDef("item", "beyonddimensions:shattered_space_time_crystallization", 16, "破碎的时空结晶")));
        m.put(5, List.of(
                new OfferingDef("item", "celestial_core:pure_nether_star", 648, "纯净之星"),
                new OfferingDef("item", "celestial_core:light_fragment", 648, "光明碎片")));
        m.put(6, List.of(
                new OfferingDef("item", "celestial_artifacts:traveler_scroll", 64, "旅行者卷轴"),
                new OfferingDef("item", "cataclysm:ignitium_ingot", 648, "腾炎锭")));
        return Collections.unmodifiableMap(m);
    }

    private static void writeDefault() {
        // The section and key names in this text must match the paths reload reads; a renamed key
        // here would silently fall back to defaults.
        String defaultToml = """
                # 远航星的契约配置 —— 聚爆/震谐战斗模块、星海庇护与各阶段献祭供品表
                # Configuration for Voyage Star Contract —— combat modules, shelter and stage offerings
                # 修改后需重启游戏/服务端生效 / Restart game/server after modification

                [general]
                # 阶段0→1触发食物注册名：任意玩家进食该食物时，佩戴阶段0远航星的玩家被传送至进食者身旁并进阶阶段1
                # Food that triggers stage 0→1: eaters pull stage-0 wearers to their side and advance them to stage 1
                trigger_food_id = "spudiversity:edelweiss_potato"

                [jubao]
                # 聚爆引爆倍率表（阶段1）：第1层~第6层。数组长度即该阶段的[聚爆]层数上限
                # Detonation multipliers at stage 1 (stack 1..6). Array length = stack cap for this stage
                multipliers_stage1 = [0.56, 1.0, 1.34, 1.47, 1.9, 4.0]
                # 聚爆引爆倍率表（阶段2~3）：第1层~第7层
                # Detonation multipliers at stage 2~3 (stack 1..7)
                multipliers_stage2 = [0.56, 1.0, 1.34, 1.47, 1.9, 2.3, 5.0]
                # 聚爆引爆倍率表（阶段4+）：第1层~第7层
                # Detonation multipliers at stage 4+ (stack 1..7)
                multipliers_stage4 = [0.6, 1.1, 1.8, 2.4, 3.0, 3.6, 6.0]
                # 对持有[聚爆]的目标造成伤害时无视的护甲比例（0.08=8%）/ Range [0.0, 1.0]
                # Armor penetration ratio against targets holding [JuBao] stacks
                armor_penetration = 0.08
                # 阶段3+：引爆时对目标周围的范围伤害半径（格）/ Stage 3+: detonation AOE radius in blocks
                aoe_radius = 3.0

                [zhenshe]
                # [干涉值]触发阈值（阶段1~4）/ Interference threshold at stage 1~4
                threshold_base = 100
                # [干涉值]触发阈值（阶段5~6）/ Interference threshold at stage 5~6
                threshold_stage5 = 80
                # [干涉值]触发阈值（阶段7+）/ Interference threshold at stage 7+
                threshold_stage7 = 60
                # [震谐·偏移]持续时间（tick，20tick=1秒，默认80=4秒）/ Offset duration in ticks
                offset_duration_ticks = 80
                # [震谐·偏移]：持有者攻击伤害乘数（0.5=下降50%）/ Outgoing damage multiplier while offset
                offset_outgoing_damage_mult = 0.5
                # [震谐·偏移]：持有者受到伤害乘数（1.5=提高50%）/ Incoming damage multiplier while offset
                offset_incoming_damage_mult = 1.5

                [shelter]
                # 星海庇护冷却时间（tick，默认6000=5分钟）/ Shelter cooldown in ticks
                cooldown_ticks = 6000
                # 星海庇护持续时间（tick，默认100=5秒）/ Shelter duration in ticks
                duration_ticks = 100
                # 提供给友方的伤害吸收 = 佩戴者攻击力 × 此系数（默认3.6=360%）
                # Absorption granted to allies = wearer's attack damage × this multiplier
                absorption_multiplier = 3.6
                # 庇护光环半径（格）/ Shelter aura radius in blocks
                radius = 16.0

                [sync]
                # HUD 准星状态同步间隔（tick）/ HUD target sync interval in ticks
                interval_ticks = 5
                # HUD 射线检测距离（格）/ HUD raycast reach in blocks
                raycast_reach = 20.0

                # 各阶段献祭供品表：from_stage=当前阶段，items=所需供品列表，可自由增删阶段与供品
                # Stage offerings: from_stage = current stage, items = required offerings
                #
                # 供品字段 / Item fields:
                #   id     物品注册名（如 "celestial_core:fire_essence"）；对应模组未安装时该供品永远无法集齐
                #   count  所需数量 / required count
                #   name   界面显示名（可中文）/ display name
                #   type   省略为普通物品；type = "record" 表示匹配任意音乐唱片（此时无需 id）
                #          omit for normal items; type = "record" matches any music disc (no id needed)

                # 阶段1→2
                [[offerings.stage]]
                from_stage = 1
                items = [
                    { id = "celestial_core:fire_essence", count = 64, name = "火焰精华" },
                ]

                # 阶段2→3
                [[offerings.stage]]
                from_stage = 2
                items = [
                    { id = "l2complements:hard_ice", count = 64, name = "告死寒霜" },
                    { type = "record", count = 16, name = "音乐唱片" },
                ]

                # 阶段3→4
                [[offerings.stage]]
                from_stage = 3
                items = [
                    { id = "twilightforest:fiery_ingot", count = 64, name = "炽铁锭" },
                ]

                # 阶段4→5
                [[offerings.stage]]
                from_stage = 4
                items = [
                    { id = "beyonddimensions:shattered_space_time_crystallization", count = 16, name = "破碎的时空结晶" },
                ]

                # 阶段5→6
                [[offerings.stage]]
                from_stage = 5
                items = [
                    { id = "celestial_core:pure_nether_star", count = 648, name = "纯净之星" },
                    { id = "celestial_core:light_fragment", count = 648, name = "光明碎片" },
                ]

                # 阶段6→7
                [[offerings.stage]]
                from_stage = 6
                items = [
                    { id = "celestial_artifacts:traveler_scroll", count = 64, name = "旅行者卷轴" },
                    { id = "cataclysm:ignitium_ingot", count = 648, name = "腾炎锭" },
                ]
                """;
        try {
            // Files.writeString encodes as UTF-8, so the Chinese comments and names are kept; it
            // runs only when load found no file.
            Files.writeString(CONFIG_FILE, defaultToml);
            SymeTec.LOGGER.info("Created default voyage_star.toml at {}", CONFIG_FILE);
        } catch (IOException e) {
            SymeTec.LOGGER.error("Failed to write default voyage_star.toml", e);
        }
    }
}
