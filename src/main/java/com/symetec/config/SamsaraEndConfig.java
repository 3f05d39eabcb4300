/*
 * Holds the contract's tunable numbers as static volatile fields seeded with built-in defaults,
 * and fills them from a TOML file under the Forge config directory. load() makes sure the
 * directory exists and writes a default template when the file is absent, then calls reload().
 * reload() can be called again later to re-read the file. Each key goes through a typed helper
 * that falls back to its default when the key is missing or holds the wrong type, so a partly
 * edited file still yields usable settings.
 */
package com.symetec.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.symetec.SymeTec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public class SamsaraEndConfig {
    /**
     * The "icy" folder sits inside Forge's config directory, and the file path below is built from
     * it when the class initializes.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("icy");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("samsara_end.toml");

    /**
     * Each field starts at the same default that reload() passes to its helper, so the values are
     * usable before load() runs or when reading fails. volatile makes each new assignment visible
     * to other threads.
     */
    public static volatile boolean AUTO_EQUIP = true;
    public static volatile long TOTAL_TICKS = 1_200_000L;
    public static volatile long ATTR_DIVISOR = 240_000L;
    public static volatile String TARGET_ENTITY_ID = "caerula_arbor:oceanized_enderina";

    public static volatile long WARN_50_TICKS = 600_000L;
    public static volatile long WARN_25_TICKS = 300_000L;
    public static volatile long WARN_10_TICKS = 120_000L;
    public static volatile long WARN_5_TICKS = 60_000L;
    public static volatile long WARN_FINAL_TICKS = 12_000L;
    public static volatile long WARN_FINAL_INTERVAL = 2_000L;

    public static volatile int BREACH_CLEAR_INTERVAL = 20;
    public static volatile int BREACH_CHUNK_BUFFER = 2;

    public static void load() {
        try {
            // A failure here is only logged, and any write attempted afterwards logs its own error
            // while the fields keep their defaults.
            Files.createDirectories(CONFIG_DIR);
        } catch (IOException e) {
            SymeTec.LOGGER.error("Failed to create config directory: {}", CONFIG_DIR, e);
        }
        // Only a missing file is replaced; an existing file, even an empty or malformed one, is
        // kept and read as is.
        if (!Files.exists(CONFIG_FILE)) {
            writeDefault();
        }
        reload();
    }

    public static void reload() {
        // try-with-resources closes the config after reading. Fields are assigned one by one, so
        // an exception partway through leaves earlier keys updated and later ones at their
        // previous values.
        try (CommentedFileConfig config =
                CommentedFileConfig.builder(CONFIG_FILE).build()) {
            config.load();
            AUTO_EQUIP = getBool(config, "general.auto_equip", true);
            TOTAL_TICKS = getLong(config, "general.total_ticks", 1_200_000L);
            ATTR_DIVISOR = getLong(config, "gift.attr_divisor", 240_000L);
            TARGET_ENTITY_ID = getString(config, "taken.target_entity_id", "caerula_arbor:oceanized_enderina");
            WARN_50_TICKS = getLong(config, "warning.warn_50_ticks", 600_000L);
            WARN_25_TICKS = getLong(config, "warning.warn_25_ticks", 300_000L);
            WARN_10_TICKS = getLong(config, "warning.warn_10_ticks", 120_000L);
            WARN_5_TICKS = getLong(config, "warning.warn_5_ticks", 60_000L);
            WARN_FINAL_TICKS = getLong(config, "warning.warn_final_ticks", 12_000L);
            WARN_FINAL_INTERVAL = getLong(config, "warning.warn_final_interval", 2_000L);
            BREACH_CLEAR_INTERVAL = getInt(config, "breach.clear_interval", 20);
            BREACH_CHUNK_BUFFER = getInt(config, "breach.chunk_buffer", 2);
            SymeTec.LOGGER.info("Loaded SamsaraEnd config from {}", CONFIG_FILE);
        } catch (Exception e) {
            SymeTec.LOGGER.error("Failed to load SamsaraEnd config from {}", CONFIG_FILE, e);
        }
    }

    private static boolean getBool(CommentedFileConfig config, String path, boolean def) {
        Object v = config.get(path);
        // Only a real TOML boolean counts; a quoted "true" string returns the default.
        return v instanceof Boolean b ? b : def;
    }

    private static int getInt(CommentedFileConfig config, String path, int def) {
        Object v = config.get(path);
        // Any numeric type is accepted and narrowed with intValue, so clear_interval = 20.7 yields
        // 20.
        return v instanceof Number n ? n.intValue() : def;
    }

    private static long getLong(CommentedFileConfig config, String path, long def) {
        Object v = config.get(path);
        // A TOML integer such as 1200000 passes straight through, but a quoted "1200000" is a
        // String and returns the default.
        return v instanceof Number n ? n.longValue() : def;
    }

    private static String getString(CommentedFileConfig config, String path, String def) {
        Object v = config.get(path);
        // An empty string counts as missing, so target_entity_id = "" keeps the built-in id.
        return v instanceof String s && !s.isEmpty() ? s : def;
    }

    private static void writeDefault() {
        // The template mirrors the field defaults, and its section and key names must match the
        // dotted paths read in reload().
        String defaultToml = """
# 轮回之终末的契约配置 —— 倒计时、馈赠、索取、氛围提示与违约清算的全部数值参数
# Configuration for Samsara End Contract —— countdown, gift, taken, warning thresholds and breach punishment
# 修改后需重启游戏/服务端生效 / Restart game/server after modification

[general]
# 是否启用自动佩戴（玩家拾取契约时自动装备到灵能契约栏位）
# Auto-equip the contract when picked up
auto_equip = true
# 初始倒计时（tick，20tick=1秒，24000tick=1游戏日）
# 默认 1200000 = 50游戏日 = 1000分钟 / Range [1, 2147483647]
# Initial countdown in ticks (1200000 = 50 in-game days = 1000 minutes)
total_ticks = 1200000

[gift]
# 馈赠1：全属性加成除数（公式：加成 = 剩余tick ÷ 此值）
# 默认 240000：满倒计时 1200000 → 全属性 ×5，剩余越少加成越低 / Range [1, 2147483647]
# Gift 1: all-attributes bonus divisor (bonus = remaining ticks / divisor)
attr_divisor = 240000

[taken]
# 索取：需在倒计时归零前击杀的目标实体注册名
# Taken: registry name of the entity that must be killed before the countdown ends
target_entity_id = "caerula_arbor:oceanized_enderina"

[warning]
# 氛围提示阈值（剩余tick ≤ 该值时触发一次提示，20tick=1秒）
# Warning thresholds: a one-time hint fires when remaining ticks <= value

# 剩余 50% 提示（默认 600000 = 25游戏日）/ 50% remaining warning
warn_50_ticks = 600000
# 剩余 25% 提示（默认 300000）/ 25% remaining warning
warn_25_ticks = 300000
# 剩余 10% 提示（默认 120000）/ 10% remaining warning
warn_10_ticks = 120000
# 剩余 5% 提示（默认 60000）/ 5% remaining warning
warn_5_ticks = 60000
# 最后阶段提示：剩余 ≤ 此值后进入密集提示模式（默认 12000 = 10分钟）
# Final phase: enter intensive warning mode when remaining <= this value
warn_final_ticks = 12000
# 最后阶段提示间隔（tick，默认 2000 = 100秒）
# Final phase warning interval in ticks
warn_final_interval = 2000

[breach]
# 违约清算：方块/实体清除执行间隔（tick，默认 20 = 每秒一次；物品栏清除仍为每tick）
# Breach punishment: block/entity clearing interval in ticks (inventory is cleared every tick)
clear_interval = 20
# 违约清算：方块清除范围 = 服务器视距 + 此缓冲值（单位：区块）
# Breach punishment: block clearing radius = server view distance + this buffer (in chunks)
chunk_buffer = 2
""";
        try {
            // writeString encodes as UTF-8 by default, which keeps the non-ASCII comment text
            // intact.
            Files.writeString(CONFIG_FILE, defaultToml);
            SymeTec.LOGGER.info("Created default samsara_end.toml at {}", CONFIG_FILE);
        } catch (IOException e) {
            SymeTec.LOGGER.error("Failed to write default samsara_end.toml", e);
        }
    }
}
