/*
 * Reads the vessel contract settings from a TOML file in the game's config directory into static
 * fields that the rest of the mod reads. load() makes sure the file exists, writing a full default
 * file on first run or adding and removing keys in an older one, and then calls reload(). reload()
 * parses the file with NightConfig, assigns every scalar, rebuilds the sorted tribute tier list
 * and the metal table, and passes the metal registry names to VesselDepthManager. The lookup
 * methods only read the published map and lists. Each list or map field is swapped for a new
 * object as a whole, never changed in place.
 */
package com.symetec.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.symetec.SymeTec;
import com.symetec.util.VesselDepthManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Holds everything in static state; the shown code never creates an instance. All public fields
 * are volatile so a value written by reload() on one thread is seen by readers on another. Each
 * field is written separately, though, so a reader running during a reload can see some new values
 * next to some old ones.
 */
public class YearningVesselConfig {

    /**
     * A subfolder of the Forge config directory, resolved once when the class is loaded; load()
     * creates it before the file is read or written.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("icy");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("yearning_vessel.toml");

    // ===== 常量参数（通用/索取1-4/馈赠1-4/献祭1） =====
    /** 通用：是否自动佩戴（拾取入包时自动装备到灵能契约栏） */
    public static volatile boolean AUTO_EQUIP = true;
    /** 索取1：供品检测间隔（tick，20tick=1秒） */
    public static volatile int TRIBUTE_CHECK_INTERVAL = 20;
    /** 索取1：缺失供品时每秒扣除当前生命的比例（0.1 = 10%/秒） */
    public static volatile double TRIBUTE_DAMAGE_RATIO = 0.10;
    /** 索取1：缺失供品时每秒扣血下限（可致死；5 = 每秒至少5点） */
    public static volatile double TRIBUTE_DAMAGE_MIN = 5.0;
    /** 索取2：新获金属吞噬概率 = max(0, 此值 − 契约深度×1%)；深度0按此值概率吞噬，深度达 此值×100 后不吞（默认0.8 → 深度0吞80%，深度80后不吞） */
    public static volatile double DEVOUR_BASE_CHANCE = 0.8;
    /** 索取3：移动速度乘区修饰符（MULTIPLY_TOTAL，-0.5 = ×0.5） */
    public static volatile double SPEED_MULTIPLIER = -0.5;
    /** 索取3：攻击速度乘区修饰符（-0.5 = ×0.5） */
    public static volatile double ATTACK_SPEED_MULTIPLIER = -0.5;
    /** 索取3：幸运值独立乘区基础系数（最终乘数 = 基础值 + 深度系数×契约深度） */
    public static volatile double LUCK_MULTIPLIER_BASE = 0.1;
    /** 索取3：幸运值独立乘区深度系数（最终乘数 = 基础值 + 深度系数×契约深度） */
    public static volatile double LUCK_MULTIPLIER_PER_DEPTH = 0.02;
    /** 索取3：经验获取乘数（0.1 = -90%） */
    public static volatile double XP_MULTIPLIER = 0.1;
    /** 索取4：深度超过此值后，正常食物不再提供任何饥饿/饱和值收益 */
    public static volatile int FOOD_NEUTRAL_DEPTH = 15;
    /** 索取4：未超过上述深度时，正常食物的饥饿/饱和度保留比例（0.5 = 减半，向下取整） */
    public static volatile double FOOD_RETENTION_RATIO = 0.5;
    /** 馈赠2：村民/流浪商人交易折扣（0.5 = 半价） */
    public static volatile double TRADE_DISCOUNT = 0.5;
    /** 馈赠3：每点幸运转化为全伤害加成的比例（0.01 = 1%） */
    public static volatile double LUCK_DAMAGE_RATIO = 0.01;
    /** 馈赠4：食用金属后的右键冷却（tick） */
    public static volatile int METAL_EAT_COOLDOWN = 20;
    /** 献祭1：每次金属献祭消耗的数量 */
    public static volatile int OFFERING_COST = 8;

    // ===== 索取1 供品方块表 =====
    public record TributeTier(int minDepth, String block, String label) {}
    /**
     * Starts empty, so getRequiredTributeBlock returns "" until reload() has run. loadTributes
     * replaces it with an unmodifiable list sorted by ascending minDepth, and
     * getRequiredTributeBlock depends on that order.
     */
    public static volatile List<TributeTier> TRIBUTES = Collections.emptyList();

    // ===== 金属表 =====
    /**
     * 金属加成属性项：attribute=属性ID，operation=运算方式，amount=数值
     * operation 取值：addition / multiply_base / multiply_total
     */
    public record MetalBonus(String attribute, AttributeModifier.Operation operation, double amount) {}

    /**
     * 金属食用效果。
     * @param type        none=食用无效果/xp=增加经验/heal=立即恢复生命/effect=施加药水效果
     * @param amount      数值：xp=经验点数、heal=治疗点数
     * @param effectId    药水效果注册名（如 minecraft:resistance）
     * @param amplifier   效果等级（默认0=I级）
     * @param duration    持续时长（tick，20tick=1秒）
     */
    public record EatEffect(String type, double amount, String effectId, int amplifier, int duration) {
        /**
         * Sentinel for metals whose eat effect is the string "none". It is kept apart from null,
         * which means the default full hunger and saturation refill. parseEatEffect returns this
         * exact instance only for the string form. A table such as { type = "none" } builds a new
         * record, which is equal to this one by record equals only when every other component is
         * also left at its default.
         */
        public static final EatEffect NONE = new EatEffect("none", 0, "", 0, 0);
    }

    /**
     * 单个金属定义。
     * @param name                金属物品注册名
     * @param shortName           契约 tooltip 上的短名
     * @param offeringDepth       献祭后获得的契约深度
     * @param countByStack        true=按整组计数，false=按个数计数
     * @param stackSize           一组的数量（默认64）
     * @param maxUnits            有效单位上限（0=不限）
     * @param description         金属物品 tooltip 描述文本
     * @param bonuses             属性加成列表
     * @param allDamagePerUnit    每单位全伤害加成（事件结算）
     * @param xpPerUnit           每单位经验获取加成
     * @param allAttributesPerUnit 每单位全属性加成
     * @param comboGroup          组合组名（空=非组合组件）
     * @param comboOf            组合的上游组名（空=普通金属）
     * @param unitsPerStack      组合金属：每整组折算的组合单位数
     * @param unitsPerItem        组合金属：每个折算的组合单位数
     * @param eatEffect           食用效果（null=使用默认立即补满饥饿与饱和度）
     */
    public static final class MetalDef {
        /**
         * The fields mirror one [[metals]] table after loadMetals has filled in its defaults.
         * Strings are never null, because missing keys become "". bonuses is the unmodifiable
         * wrapper built in loadMetals.
         */
        private final String name, shortName, description;
        private final int offeringDepth, stackSize, maxUnits;
        private final boolean countByStack;
        private final List<MetalBonus> bonuses;
        private final double allDamagePerUnit, xpPerUnit, allAttributesPerUnit;
        private final String comboGroup, comboOf;
        private final int unitsPerStack, unitsPerItem;
        private final EatEffect eatEffect;

        /**
         * Package-private and does no validation. In the shown code only loadMetals calls it,
         * after it has replaced a missing or non-positive stack size with 64 and missing numbers
         * with their defaults.
         */
        MetalDef(String name, String shortName, int offeringDepth, boolean countByStack,
                 int stackSize, int maxUnits, String description, List<MetalBonus> bonuses,
                 double allDamagePerUnit, double xpPerUnit, double allAttributesPerUnit,
                 String comboGroup, String comboOf, int unitsPerStack, int unitsPerItem,
                 EatEffect eatEffect) {
            this.name = name;
            this.shortName = shortName;
            this.offeringDepth = offeringDepth;
            this.countByStack = countByStack;
            this.stackSize = stackSize;
            this.maxUnits = maxUnits;
            this.description = description;
            this.bonuses = bonuses;
            this.allDamagePerUnit = allDamagePerUnit;
            this.xpPerUnit = xpPerUnit;
            this.allAttributesPerUnit = allAttributesPerUnit;
            this.comboGroup = comboGroup;
            this.comboOf = comboOf;
            this.unitsPerStack = unitsPerStack;
            this.unitsPerItem = unitsPerItem;
            this.eatEffect = eatEffect;
        }

        public String name() { return name; }
        public String shortName() { return shortName; }
        public int offeringDepth() { return offeringDepth; }
        public boolean countByStack() { return countByStack; }
        public int stackSize() { return stackSize; }
        public int maxUnits() { return maxUnits; }
        public String description() { return description; }
        public List<MetalBonus> bonuses() { return bonuses; }
        public double allDamagePerUnit() { return allDamagePerUnit; }
        public double xpPerUnit() { return xpPerUnit; }
        public double allAttributesPerUnit() { return allAttributesPerUnit; }
        public String comboGroup() { return comboGroup; }
        public String comboOf() { return comboOf; }
        public int unitsPerStack() { return unitsPerStack; }
        public int unitsPerItem() { return unitsPerItem; }
        public EatEffect eatEffect() { return eatEffect; }

        /** 是否为组合金属（即 combo_of 非空） */
        public boolean isCombo() { return comboOf != null && !comboOf.isEmpty(); }
    }

    /**
     * Keyed by item registry name. The backing LinkedHashMap keeps file order. If a name appears
     * twice, the later entry's definition replaces the earlier one, but the key stays at its first
     * position. It is private, so outside code reaches it only through the lookup methods below.
     */
    private static volatile Map<String, MetalDef> METAL_MAP = Collections.emptyMap();
    /**
     * Same definitions as METAL_MAP, in the same order, as an immutable copy. getGroupMembers
     * scans it, and reload() logs its size.
     */
    public static volatile List<MetalDef> METALS = Collections.emptyList();

    // ===== 加载 =====

    public static void load() {
        // A failure here is only logged and the method carries on. The existence check and the
        // write or migration that follow then decide what happens.
        try { Files.createDirectories(CONFIG_DIR); } catch (IOException e) {
            SymeTec.LOGGER.error("Failed to create config directory: {}", CONFIG_DIR, e);
        }
        // On first run the whole default file is written and migration is skipped. Otherwise new
        // keys are added before deprecated ones are removed, both on the file itself, so the
        // reload() below reads the upgraded file.
        if (!Files.exists(CONFIG_FILE)) {
            writeDefault();
        } else {
            int added = TomlMigration.migrate(CONFIG_FILE, MIGRATIONS);
            int removed = TomlMigration.removeKeys(CONFIG_FILE, DEPRECATED_KEYS);
            // Logs only when at least one key was added or removed, so an up-to-date file loads
            // without the migration message.
            if (added + removed > 0) {
                SymeTec.LOGGER.info("Migrated {} new key(s), removed {} deprecated key(s) in {}", added, removed, CONFIG_FILE);
            }
        }
        // Runs on both branches, so the static fields always reflect the file as it stands after
        // any default write or migration.
        reload();
    }

    /** 需要在旧配置文件中补充的新键（升级时自动补充到 taken 节） */
    private static final List<TomlMigration.Entry> MIGRATIONS = List.of(
            TomlMigration.Entry.of("taken", "devour_base_chance", 0.8,
                    "索取2：新获金属吞噬概率 = max(0, 此值 − 契约深度×1%)；深度0时按此值吞噬，深度达 此值×100 后不吞（默认0.8→深度0吞80%，深度80后不吞）/ Range [0.0, 1.0]",
                    "Taken 2: devour chance = max(0, this − depth×1%); this at depth 0, 0% at depth = this×100 (default 0.8 → 80% then 0% at depth 80)")
    );

    /** 已废除、需从旧配置文件中移除的键（废除/重定义后清理，避免残留旧值） */
    private static final List<String> DEPRECATED_KEYS = List.of("devour_chance", "devour_zero_depth");

    /**
     * Can be called on its own, without load(), to re-read the current file. The
     * try-with-resources closes the NightConfig file handle even when parsing throws.
     */
    public static void reload() {
        try (CommentedFileConfig config = CommentedFileConfig.builder(CONFIG_FILE).build()) {
            // Must come before any get call; the fields below read from the in-memory tree this
            // fills.
            config.load();
            // Each key is read by a dotted path: the TOML section, then the key. If a key is
            // missing or has the wrong type, the hard-coded default is used and the field is
            // overwritten with it. A previously loaded value is not kept.
            AUTO_EQUIP = getBool(config, "general.auto_equip", true);
            TRIBUTE_CHECK_INTERVAL = getInt(config, "taken.tribute_check_interval", 20);
            TRIBUTE_DAMAGE_RATIO = getDouble(config, "taken.tribute_damage_ratio", 0.10);
            TRIBUTE_DAMAGE_MIN = getDouble(config, "taken.tribute_damage_min", 5.0);
            // The value is clamped into [0, 1], so 1.5 becomes 1.0 and -0.2 becomes 0.0. The other
            // scalars are stored exactly as read.
            DEVOUR_BASE_CHANCE = Math.min(1.0, Math.max(0.0, getDouble(config, "taken.devour_base_chance", 0.8)));
            SPEED_MULTIPLIER = getDouble(config, "taken.speed_multiplier", -0.5);
            ATTACK_SPEED_MULTIPLIER = getDouble(config, "taken.attack_speed_multiplier", -0.5);
            LUCK_MULTIPLIER_BASE = getDouble(config, "taken.luck_multiplier_base", 0.1);
            LUCK_MULTIPLIER_PER_DEPTH = getDouble(config, "taken.luck_multiplier_per_depth", 0.02);
            XP_MULTIPLIER = getDouble(config, "taken.xp_multiplier", 0.1);
            FOOD_NEUTRAL_DEPTH = getInt(config, "taken.food_neutral_depth", 15);
            FOOD_RETENTION_RATIO = getDouble(config, "taken.food_retention_ratio", 0.5);

            TRADE_DISCOUNT = getDouble(config, "gift.trade_discount", 0.5);
            LUCK_DAMAGE_RATIO = getDouble(config, "gift.luck_damage_ratio", 0.01);
            METAL_EAT_COOLDOWN = getInt(config, "gift.metal_eat_cooldown", 20);

            OFFERING_COST = getInt(config, "offering.cost", 8);

            // Tributes and metals are rebuilt from scratch on every reload. Entries removed from
            // the file disappear from lookups once the new lists are assigned.
            TRIBUTES = loadTributes(config);
            // Must run before the VesselDepthManager call that follows, because that call reads
            // METAL_MAP, which this method has just replaced.
            loadMetals(config);

            // 将所有金属注册名同步给 VesselDepthManager
            VesselDepthManager.setAllMetals(METAL_MAP.keySet());

            // The counts come from the lists assigned just above. Entries that were skipped or
            // failed to parse are not included.
            SymeTec.LOGGER.info("Loaded YearningVessel config from {} ({} metals, {} tribute tiers)",
                    CONFIG_FILE, METALS.size(), TRIBUTES.size());
        } catch (Exception e) {
            // Catches any exception from parsing or from the calls above. Fields assigned before
            // the exception keep their new values, and the rest keep whatever they held before.
            // The error is logged and not rethrown.
            SymeTec.LOGGER.error("Failed to load YearningVessel config from {}", CONFIG_FILE, e);
        }
    }

    /**
     * Accepts only a real TOML boolean. A quoted "true" is a String, so the default is returned
     * instead.
     */
    private static boolean getBool(CommentedFileConfig config, String path, boolean def) {
        Object v = config.get(path);
        return v instanceof Boolean b ? b : def;
    }

    /**
     * Any numeric TOML value is accepted and narrowed with intValue(). A float such as 20.9
     * becomes 20, and a long outside int range keeps only its low 32 bits.
     */
    private static int getInt(CommentedFileConfig config, String path, int def) {
        Object v = config.get(path);
        return v instanceof Number n ? n.intValue() : def;
    }

    /**
     * Integer TOML values are widened, so writing 5 instead of 5.0 still gives 5.0.
     */
    private static double getDouble(CommentedFileConfig config, String path, double def) {
        Object v = config.get(path);
        return v instanceof Number n ? n.doubleValue() : def;
    }

    /**
     * Builds the tier list from the [[tribute]] array of tables. Every path returns an
     * unmodifiable list, and the result is never null.
     */
    private static List<TributeTier> loadTributes(CommentedFileConfig config) {
        Object raw = config.get("tribute");
        // A missing or scalar "tribute" key gives an empty table. getRequiredTributeBlock then
        // returns "" for every depth.
        if (!(raw instanceof List<?> list)) return Collections.emptyList();
        List<TributeTier> tiers = new ArrayList<>();
        for (Object o : list) {
            // Silently skips array elements that are not tables, and tables without a non-empty
            // block. A bad tier is dropped rather than failing the whole list.
            if (!(o instanceof UnmodifiableConfig u)) continue;
            Object block = u.get("block");
            if (block == null || String.valueOf(block).isEmpty()) continue;
            // A missing or non-numeric min_depth makes the tier apply from depth 0.
            int min = u.get("min_depth") instanceof Number n ? n.intValue() : 0;
            Object label = u.get("label");
            tiers.add(new TributeTier(min, String.valueOf(block), label == null ? "" : String.valueOf(label)));
        }
        // List.sort is stable, so tiers with equal minDepth keep their file order. Because
        // getRequiredTributeBlock keeps the last match, the later of two equal tiers wins.
        tiers.sort((a, b) -> Integer.compare(a.minDepth(), b.minDepth()));
        return Collections.unmodifiableList(tiers);
    }

    /**
     * Parses the [[metals]] array into a fresh map and publishes it only at the end. Lookups keep
     * seeing the previous table until parsing has finished.
     */
    private static void loadMetals(CommentedFileConfig config) {
        Map<String, MetalDef> map = new LinkedHashMap<>();
        Object raw = config.get("metals");
        if (raw instanceof List<?> list) {
            for (Object o : list) {
                // Each entry has its own try block. An exception in one entry is logged and skips
                // only that entry, and the others still load.
                try {
                    if (!(o instanceof UnmodifiableConfig u)) continue;
                    Object nameObj = u.get("name");
                    // An entry needs a non-empty name, because the name is the map key. Entries
                    // without one are dropped without a log message.
                    if (nameObj == null || String.valueOf(nameObj).isEmpty()) continue;
                    String name = String.valueOf(nameObj);

                    Object shortObj = u.get("short_name");
                    String shortName = shortObj == null ? "" : String.valueOf(shortObj);

                    // Defaults to 1 when absent. This differs from getOfferingDepth, which returns
                    // 0 for a name that is not in the table at all.
                    int offeringDepth = u.get("offering_depth") instanceof Number n ? n.intValue() : 1;

                    // Anything other than "item", matched case-insensitively, counts by stack. A
                    // misspelled value such as "items" therefore falls back to stack counting.
                    String countMode = String.valueOf(u.getOrElse("count_mode", "stack"));
                    boolean countByStack = !"item".equalsIgnoreCase(countMode);

                    // A missing, zero or negative stack_size becomes 64. A value of 0 here could
                    // otherwise be used as a divisor by code that converts item counts into
                    // stacks.
                    int stackSize = u.get("stack_size") instanceof Number sn ? sn.intValue() : 64;
                    if (stackSize <= 0) stackSize = 64;

                    // 0, also the default, is documented in the file as no limit. Negative values
                    // are stored as given.
                    int maxUnits = u.get("max_units") instanceof Number mn ? mn.intValue() : 0;

                    Object descObj = u.get("description");
                    String description = descObj == null ? "" : String.valueOf(descObj);

                    // parseBonuses returns a mutable list. It is wrapped as unmodifiable below, so
                    // MetalDef.bonuses() cannot be changed by callers.
                    List<MetalBonus> bonuses = parseBonuses(u.get("bonuses"));

                    // Missing or non-numeric per-unit values become 0.0, which adds nothing.
                    double allDamage = num(u.get("all_damage_per_unit"));
                    double xp = num(u.get("xp_per_unit"));
                    double allAttributes = num(u.get("all_attributes_per_unit"));

                    // combo_group marks a metal as a member of a group. combo_of marks a metal
                    // that copies that group's bonuses. Both default to "", and MetalDef.isCombo
                    // tests only combo_of.
                    Object groupObj = u.get("combo_group");
                    String comboGroup = groupObj == null ? "" : String.valueOf(groupObj);
                    Object comboObj = u.get("combo_of");
                    String comboOf = comboObj == null ? "" : String.valueOf(comboObj);
                    // Both default to 0. For a combo metal, the file uses one of the two, for
                    // example units_per_stack = 1 or units_per_item = 5.
                    int unitsPerStack = u.get("units_per_stack") instanceof Number ups ? ups.intValue() : 0;
                    int unitsPerItem = u.get("units_per_item") instanceof Number upi ? upi.intValue() : 0;

                    // May be null, which means the default refill. This is different from
                    // EatEffect.NONE.
                    EatEffect eatEffect = parseEatEffect(u.get("eat_effect"));

                    // For a duplicate name, put replaces the earlier definition.
                    map.put(name, new MetalDef(name, shortName, offeringDepth, countByStack, stackSize,
                            maxUnits, description, Collections.unmodifiableList(bonuses),
                            allDamage, xp, allAttributes, comboGroup, comboOf, unitsPerStack, unitsPerItem,
                            eatEffect));
                } catch (Exception ex) {
                    // Logs the raw table so the broken entry can be found in the file. Parsing
                    // then continues with the next element.
                    SymeTec.LOGGER.warn("Failed to parse metal entry: {}", o, ex);
                }
            }
        }
        // Assigned before METALS. A reader between the two assignments can see the new map
        // alongside the old list.
        METAL_MAP = Collections.unmodifiableMap(map);
        METALS = List.copyOf(map.values());
    }

    /**
     * Shared fallback for optional numeric keys. Anything that is not a Number, including null and
     * quoted numbers, reads as 0.0.
     */
    private static double num(Object v) {
        return v instanceof Number n ? n.doubleValue() : 0.0;
    }

    /**
     * 解析 eat_effect 字段：字符串 "none" = 无效果；表 = 效果描述。
     * 省略字段 → null（默认立即补满饥饿与饱和度）。
     */
    private static EatEffect parseEatEffect(Object raw) {
        // A missing key returns null, which is the default refill, not NONE.
        if (raw == null) return null;
        if (raw instanceof String s) {
            // Only the string "none", ignoring case and surrounding spaces, maps to NONE. Any
            // other string, such as "xp", also returns null and so behaves as if the key were
            // absent.
            return "none".equalsIgnoreCase(s.trim()) ? EatEffect.NONE : null;
        }
        if (raw instanceof UnmodifiableConfig t) {
            // The type is lower-cased so "XP" and "xp" match. A missing type gives "". Unknown
            // types are stored as they are and left for the caller to interpret.
            String type = String.valueOf(t.getOrElse("type", "")).toLowerCase();
            double amount = t.get("amount") instanceof Number n ? n.doubleValue() : 0.0;
            Object idObj = t.get("id");
            String id = idObj == null ? "" : String.valueOf(idObj);
            // amplifier 0 means effect level I, as the default file explains. A missing duration
            // gives 0 ticks.
            int amplifier = t.get("amplifier") instanceof Number a ? a.intValue() : 0;
            int duration = t.get("duration") instanceof Number d ? d.intValue() : 0;
            return new EatEffect(type, amount, id, amplifier, duration);
        }
        // Numbers, arrays and other value kinds fall through to null, the same as a missing key.
        return null;
    }

    /**
     * Always returns a new mutable list, which is empty when the key is missing or is not an
     * array.
     */
    private static List<MetalBonus> parseBonuses(Object raw) {
        List<MetalBonus> result = new ArrayList<>();
        if (!(raw instanceof List<?> arr)) return result;
        for (Object o : arr) {
            // Non-table elements and bonuses without a non-empty attribute ID are dropped one by
            // one. The remaining bonuses of the same metal are kept.
            if (!(o instanceof UnmodifiableConfig b)) continue;
            Object attrObj = b.get("attribute");
            if (attrObj == null || String.valueOf(attrObj).isEmpty()) continue;
            String opStr = String.valueOf(b.getOrElse("operation", "addition"));
            // Matching ignores case. Any unrecognised operation, for example "multiply", falls to
            // ADDITION, as does a missing key.
            AttributeModifier.Operation op = switch (opStr.toLowerCase()) {
                case "multiply_base" -> AttributeModifier.Operation.MULTIPLY_BASE;
                case "multiply_total" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
                default -> AttributeModifier.Operation.ADDITION;
            };
            // A missing amount gives 0.0. The attribute ID is stored as a string and is not
            // checked against any registry here.
            result.add(new MetalBonus(String.valueOf(attrObj), op, num(b.get("amount"))));
        }
        return result;
    }

    // ===== 查询方法 =====

    public static boolean containsMetal(String regName) {
        // True only for names in the last successfully built table, and this includes metals whose
        // other fields all fell back to defaults.
        return METAL_MAP.containsKey(regName);
    }

    /**
     * Returns null for an unknown name, so callers must check before using the result.
     */
    public static MetalDef getMetal(String regName) {
        return METAL_MAP.get(regName);
    }

    public static int getOfferingDepth(String regName) {
        // Unknown metals give 0 depth. A configured metal without offering_depth gives 1, the
        // loadMetals default.
        MetalDef m = METAL_MAP.get(regName);
        return m == null ? 0 : m.offeringDepth();
    }

    /** 获取金属物品自身的 tooltip 描述文本（空返回 null） */
    public static String getDescription(String regName) {
        // An empty description is turned into null, so callers can use a single null check to
        // decide whether to add a tooltip line.
        MetalDef m = METAL_MAP.get(regName);
        return m == null || m.description().isEmpty() ? null : m.description();
    }

    /** 获取金属食用效果：null=默认立即补满饥饿与饱和度；NONE=食用无效果 */
    public static EatEffect getEatEffect(String regName) {
        // Returns null both for an unknown metal and for a configured metal with no eat_effect.
        // Use containsMetal to tell these two cases apart.
        MetalDef m = METAL_MAP.get(regName);
        return m == null ? null : m.eatEffect();
    }

    /** 获取契约 tooltip 上的短名（未配置时回退为注册名冒号后的部分） */
    public static String getShortName(String regName) {
        // regName must not be null. A null name finds no entry and then fails at indexOf.
        MetalDef m = METAL_MAP.get(regName);
        if (m != null && !m.shortName().isEmpty()) return m.shortName();
        // For example, "modid:foo_ingot" with no short_name gives "foo_ingot", and a name without
        // a colon is returned as it is.
        int colon = regName.indexOf(':');
        return colon >= 0 ? regName.substring(colon + 1) : regName;
    }

    /** 获取组合组内的所有金属定义 */
    public static List<MetalDef> getGroupMembers(String group) {
        // A null or empty group returns an immutable empty list. This keeps metals whose
        // combo_group was left as "" from being treated as one shared group.
        if (group == null || group.isEmpty()) return Collections.emptyList();
        List<MetalDef> result = new ArrayList<>();
        // A linear scan over METALS, so members come back in file order in a new mutable list.
        // Duplicates are impossible because METALS comes from a map.
        for (MetalDef m : METALS) {
            if (group.equals(m.comboGroup())) {
                result.add(m);
            }
        }
        return result;
    }

    /**
     * 索取1：给定契约深度，返回要求随身携带的供品方块。
     * 取 minDepth ≤ 深度 中最高的一档；深度低于基础档时用最低档。
     */
    public static String getRequiredTributeBlock(int depth) {
        // Starts from the lowest tier, so a depth below every minDepth, including a negative
        // depth, still needs the first tier's block. An empty table gives "".
        String block = TRIBUTES.isEmpty() ? "" : TRIBUTES.get(0).block();
        // Because the tiers are sorted ascending, the last tier with minDepth ≤ depth is the
        // highest one that applies. With the default tiers at 0 and 5, depth 3 gives the first
        // block and depth 7 gives the second.
        for (TributeTier t : TRIBUTES) {
            if (depth >= t.minDepth()) block = t.block();
        }
        return block;
    }

    // ===== 默认配置 =====

    private static void writeDefault() {
        // The full default file, with Chinese and English comments for every key, example modded
        // tiers commented out, and a metal table. Every key read in reload() has an entry here
        // with the same default as the code. Edits should keep the two in step, or a fresh file
        // and a missing key will give different values.
        String defaultToml = """
                # 渴求之器具的契约配置 —— 全部数值参数、供品方块表与金属表
                # Configuration for Yearning Vessel Contract —— parameters, tribute blocks and metals
                # 修改后需重启游戏/服务端生效 / Restart game/server after modification

                [general]
                # 是否启用自动佩戴（玩家拾取契约时自动装备到灵能契约栏位）
                # Auto-equip the contract when picked up
                auto_equip = true

                [taken]
                # 索取1：供品检测间隔（tick，20tick=1秒）/ Tribute check interval in ticks
                tribute_check_interval = 20
                # 索取1：缺失供品时每秒扣除当前生命的比例 / Ratio of current health lost per second
                tribute_damage_ratio = 0.10
                # 索取1：每秒扣血下限（可致死）/ Minimum damage per second
                tribute_damage_min = 5.0
                # 索取2：新获金属吞噬概率 = max(0, 此值 − 契约深度×1%)
                # 深度0时按此值概率吞噬，此后每点契约深度降低1%，契约深度达 此值×100 后永不吞噬
                # 默认0.8 → 深度0吞80%，深度80后不吞 / Range [0.0, 1.0]
                # Taken 2: devour chance = max(0, this − contract depth × 1%); this at depth 0, drops 1% per depth, 0% at depth = this×100
                devour_base_chance = 0.8
                # 索取3：移动速度乘区修饰符（MULTIPLY_TOTAL，-0.5=×0.5）
                # Taken 3: movement speed multiplier
                speed_multiplier = -0.5
                # 索取3：攻击速度乘区修饰符（-0.5=×0.5）/ Taken 3: attack speed multiplier
                attack_speed_multiplier = -0.5
                # 索取3：幸运值独立乘区：幸运×(基础值 + 深度系数×契约深度)，如0.1+0.02×深度
                # Taken 3: luck independent multiplier = base + per_depth × contract depth
                luck_multiplier_base = 0.1
                luck_multiplier_per_depth = 0.02
                # 索取3：经验获取乘数（0.1=-90%）/ Taken 3: experience gain multiplier
                xp_multiplier = 0.1
                # 索取4：深度超过此值后正常食物无任何收益 / Depth above which normal food gives nothing
                food_neutral_depth = 15
                # 索取4：未超过上述深度时正常食物的饥饿/饱和度保留比例（0.5=减半，向下取整）
                # Taken 4: food/saturation retention ratio below neutral depth
                food_retention_ratio = 0.5

                [gift]
                # 馈赠2：村民/流浪商人交易折扣（0.5=半价）/ Villager/wandering trader discount
                trade_discount = 0.5
                # 馈赠3：每点幸运转化为全伤害加成的比例（0.01=1%）/ All-damage bonus per luck point
                luck_damage_ratio = 0.01
                # 馈赠4：食用金属后的右键冷却（tick）/ Cooldown after eating a metal
                metal_eat_cooldown = 20

                [offering]
                # 每次金属献祭消耗的数量 / Metal count consumed per offering
                cost = 8

                # 索取1供品方块表：契约深度 ≥ min_depth 时要求随身携带 block（按深度从低到高匹配）
                # Tribute block table: block must be carried when contract depth >= min_depth
                #
                # 模组方块档位示例（按需复制取消注释）/ Example modded tiers:
                # [[tribute]]
                # min_depth = 10
                # block = "xfoxmod:xfox_earth_alloy_block"
                # label = "狐狐大地合金块"
                # [[tribute]]
                # min_depth = 20
                # block = "xfoxmod:xfox_stellar_alloy_block"
                # label = "狐狐星空合金块"
                # [[tribute]]
                # min_depth = 30
                # block = "caerula_arbor:trailrite_block"
                # label = "狱海合金块"

                [[tribute]]
                min_depth = 0
                block = "minecraft:emerald_block"
                label = "绿宝石块"

                [[tribute]]
                min_depth = 5
                block = "minecraft:netherite_block"
                label = "下界合金块"

                # 金属表 —— 默认收录全部示例金属（原版9种 + 各模组金属），可自由增删改
                # Metal table —— all example metals included by default, freely add/remove entries
                #
                # 字段说明 / Field reference:
                #   name              金属物品注册名 / Item registry name
                #   short_name        契约 tooltip 上的中文短名 / Short label shown on the contract tooltip
                #   offering_depth    献祭后获得的契约深度 / Contract depth granted by offering
                #   description       金属物品自身 tooltip 上的携带加成说明 / Carry-bonus description on the metal item
                #   count_mode        计数方式：stack=按整组（默认），item=按个数 / stack (default) or item
                #   stack_size        一组的数量（默认64）/ Items per stack unit
                #   max_units         有效单位上限（0=不限，限1组/限1个时填1）/ Max effective units, 0 = unlimited
                #   bonuses           属性加成列表（每条含 attribute/operation/amount）
                #                     operation: addition / multiply_base / multiply_total
                #   all_damage_per_unit   每单位全伤害加成（事件结算，如0.02=+2%）
                #   xp_per_unit           每单位经验获取加成（如0.05=+5%）
                #   all_attributes_per_unit 每单位全属性乘区加成（如0.02=+2%）
                #   combo_group       组合组名：带此标记的金属加成会被同名 combo_of 金属复刻
                #   combo_of          组合金属：复刻指定组内全部金属的每单位加成
                #   units_per_stack   组合金属：每整组折算的组合单位数
                #   units_per_item    组合金属：每个折算的组合单位数
                #   eat_effect        食用效果（馈赠4）。省略 = 默认立刻补满饱食度与饱和度；
                #                     "none" = 食用无任何效果；
                #                     { type = "xp", amount = 100 } = 增加100经验；
                #                     { type = "heal", amount = 5.0 } = 立刻恢复5点生命；
                #                     { type = "effect", id = "minecraft:resistance", amplifier = 1, duration = 1200 }
                #                     = 药水效果（id=效果注册名，amplifier=效果等级-1，duration=持续tick，20tick=1秒）
                #
                # 常用属性注册名 / Common attribute IDs:
                #   minecraft:generic.movement_speed / attack_damage / armor / armor_toughness
                #   minecraft:generic.luck / max_health / knockback_resistance
                #   icy_lib:critical_strike_chance / critical_strike_multiplier_add
                #   icy_lib:critical_strike_multiplier_multiply / universal_resistance
                #   l2damagetracker:bow_strength / explosion_damage / crit_damage / magic_damage
                #   attributeslib:fire_damage / cold_damage

                # ===== 原版金属 / Vanilla metals =====

                [[metals]]
                name = "minecraft:coal"
                short_name = "煤"
                offering_depth = 1
                description = "每组(64个)+5%移速(乘法)"
                combo_group = "vanilla"
                bonuses = [
                    { attribute = "minecraft:generic.movement_speed", operation = "multiply_base", amount = 0.05 },
                ]

                [[metals]]
                name = "minecraft:copper_ingot"
                short_name = "铜"
                offering_depth = 1
                description = "每组+2攻击伤害(加法)"
                combo_group = "vanilla"
                bonuses = [
                    { attribute = "minecraft:generic.attack_damage", operation = "addition", amount = 2.0 },
                ]

                [[metals]]
                name = "minecraft:iron_ingot"
                short_name = "铁"
                offering_depth = 1
                description = "每组+5护甲值(加法)"
                combo_group = "vanilla"
                # 食用示例：立刻恢复5点生命 / Eat example: instantly restore 5 HP
                eat_effect = { type = "heal", amount = 5.0 }
                bonuses = [
                    { attribute = "minecraft:generic.armor", operation = "addition", amount = 5.0 },
                ]

                [[metals]]
                name = "minecraft:gold_ingot"
                short_name = "金"
                offering_depth = 1
                description = "每组+5幸运值(加法)"
                combo_group = "vanilla"
                bonuses = [
                    { attribute = "minecraft:generic.luck", operation = "addition", amount = 5.0 },
                ]

                [[metals]]
                name = "minecraft:emerald"
                short_name = "绿宝"
                offering_depth = 1
                description = "每组+2%全伤害"
                combo_group = "vanilla"
                all_damage_per_unit = 0.02

                [[metals]]
                name = "minecraft:lapis_lazuli"
                short_name = "青金"
                offering_depth = 1
                description = "每组+5%经验获取"
                combo_group = "vanilla"
                # 食用示例：增加100经验 / Eat example: +100 experience
                eat_effect = { type = "xp", amount = 100 }
                xp_per_unit = 0.05

                [[metals]]
                name = "minecraft:redstone"
                short_name = "红石"
                offering_depth = 1
                description = "每组+2%弹射物与爆炸伤害(乘法)"
                combo_group = "vanilla"
                bonuses = [
                    { attribute = "l2damagetracker:bow_strength", operation = "multiply_base", amount = 0.02 },
                    { attribute = "l2damagetracker:explosion_damage", operation = "multiply_base", amount = 0.02 },
                ]

                [[metals]]
                name = "minecraft:diamond"
                short_name = "钻"
                offering_depth = 1
                description = "每组+5%暴击伤害(乘法)"
                combo_group = "vanilla"
                bonuses = [
                    { attribute = "l2damagetracker:crit_damage", operation = "multiply_base", amount = 0.05 },
                ]

                [[metals]]
                name = "minecraft:netherite_ingot"
                short_name = "下界合金锭"
                offering_depth = 1
                description = "每组+50会心(加法)"
                combo_group = "vanilla"
                # 食用示例：1分钟抗性提升2 / Eat example: Resistance II for 1 minute
                eat_effect = { type = "effect", id = "minecraft:resistance", amplifier = 1, duration = 1200 }
                bonuses = [
                    { attribute = "icy_lib:critical_strike_chance", operation = "addition", amount = 50.0 },
                ]

                # ===== 传奇怪物 / Legendary Monsters =====

                [[metals]]
                name = "legendary_monsters:enderitium_ingot"
                short_name = "终末金属"
                offering_depth = 1
                description = "每组+5%全伤害"
                all_damage_per_unit = 0.05

                [[metals]]
                name = "legendary_monsters:molten_metal_ingot"
                short_name = "熔融金属"
                offering_depth = 1
                description = "每组+200%护甲(乘法)，限1组"
                max_units = 1
                bonuses = [
                    { attribute = "minecraft:generic.armor", operation = "multiply_base", amount = 2.0 },
                ]

                # ===== 方块与深蓝之树 / Caerula Arbor =====

                [[metals]]
                name = "caerula_arbor:anchor_forge_ingot"
                short_name = "沉渊锚铸"
                offering_depth = 1
                description = "每1个+200%攻击伤害(乘法)，限1个"
                count_mode = "item"
                max_units = 1
                bonuses = [
                    { attribute = "minecraft:generic.attack_damage", operation = "multiply_base", amount = 2.0 },
                ]

                [[metals]]
                name = "caerula_arbor:trailrite"
                short_name = "狱海合金"
                offering_depth = 1
                description = "每组+0.01闪避率(加法)"
                bonuses = [
                    { attribute = "caerula_arbor:missrate", operation = "addition", amount = 0.01 },
                ]

                [[metals]]
                name = "caerula_arbor:redstone_ingot"
                short_name = "红石锭"
                offering_depth = 1
                description = "每组+3%弹射物与爆炸伤害(乘法)"
                bonuses = [
                    { attribute = "l2damagetracker:bow_strength", operation = "multiply_base", amount = 0.03 },
                    { attribute = "l2damagetracker:explosion_damage", operation = "multiply_base", amount = 0.03 },
                ]

                [[metals]]
                name = "caerula_arbor:chitin_ingot"
                short_name = "几丁质"
                offering_depth = 1
                description = "每组+10护甲值5护甲韧性(加法)"
                bonuses = [
                    { attribute = "minecraft:generic.armor", operation = "addition", amount = 10.0 },
                    { attribute = "minecraft:generic.armor_toughness", operation = "addition", amount = 5.0 },
                ]

                # ===== 灾变 / Cataclysm =====

                [[metals]]
                name = "cataclysm:witherite_ingot"
                short_name = "凋灵合金"
                offering_depth = 1
                description = "每组+30%弹射物与爆炸伤害(乘法)"
                bonuses = [
                    { attribute = "l2damagetracker:bow_strength", operation = "multiply_base", amount = 0.30 },
                    { attribute = "l2damagetracker:explosion_damage", operation = "multiply_base", amount = 0.30 },
                ]

                [[metals]]
                name = "cataclysm:enderite_ingot"
                short_name = "末影合金"
                offering_depth = 1
                bonuses = [
                ]

                [[metals]]
                name = "cataclysm:ignitium_ingot"
                short_name = "腾炎"
                offering_depth = 1
                description = "每组+0.03会心伤害乘算(加法)"
                bonuses = [
                    { attribute = "icy_lib:critical_strike_multiplier_multiply", operation = "addition", amount = 0.03 },
                ]

                [[metals]]
                name = "cataclysm:ancient_metal_ingot"
                short_name = "远古金属"
                offering_depth = 1
                description = "每组+10%击退抗性(加法)"
                bonuses = [
                    { attribute = "minecraft:generic.knockback_resistance", operation = "addition", amount = 0.10 },
                ]

                [[metals]]
                name = "cataclysm:black_steel_ingot"
                short_name = "黑钢"
                offering_depth = 1
                description = "每组+25护甲值(加法)"
                bonuses = [
                    { attribute = "minecraft:generic.armor", operation = "addition", amount = 25.0 },
                ]

                [[metals]]
                name = "cataclysm:cursium_ingot"
                short_name = "咒魂"
                offering_depth = 1
                description = "每组+0.05会心伤害加算(加法)"
                bonuses = [
                    { attribute = "icy_lib:critical_strike_multiplier_add", operation = "addition", amount = 0.05 },
                ]

                # ===== 莱特兰 / L2 Complements & Hostility =====

                [[metals]]
                name = "l2complements:totemic_gold_ingot"
                short_name = "生命锭"
                offering_depth = 1
                description = "每组+20最大生命值(加法)"
                bonuses = [
                    { attribute = "minecraft:generic.max_health", operation = "addition", amount = 20.0 },
                ]

                [[metals]]
                name = "l2complements:poseidite_ingot"
                short_name = "海神锭"
                offering_depth = 1
                description = "每组+10%弹射物伤害(乘法)"
                bonuses = [
                    { attribute = "l2damagetracker:bow_strength", operation = "multiply_base", amount = 0.10 },
                ]

                [[metals]]
                name = "l2complements:shulkerate_ingot"
                short_name = "潜影锭"
                offering_depth = 1
                description = "每组+10%爆炸伤害(乘法)"
                bonuses = [
                    { attribute = "l2damagetracker:explosion_damage", operation = "multiply_base", amount = 0.10 },
                ]

                [[metals]]
                name = "l2complements:sculkium_ingot"
                short_name = "幽匿锭"
                offering_depth = 1
                description = "每组+10%攻击伤害(乘法)"
                bonuses = [
                    { attribute = "minecraft:generic.attack_damage", operation = "multiply_base", amount = 0.10 },
                ]

                [[metals]]
                name = "l2complements:eternium_ingot"
                short_name = "永恒锭"
                offering_depth = 1
                description = "每组+0.01通用抗性(加法)"
                bonuses = [
                    { attribute = "icy_lib:universal_resistance", operation = "addition", amount = 0.01 },
                ]

                [[metals]]
                name = "l2hostility:chaos_ingot"
                short_name = "混沌锭"
                offering_depth = 1
                description = "每组+5%全伤害"
                all_damage_per_unit = 0.05

                [[metals]]
                name = "l2hostility:miracle_ingot"
                short_name = "奇迹锭"
                offering_depth = 1
                description = "每组+2%全属性加成"
                all_attributes_per_unit = 0.02

                # ===== 铁魔法 / Iron's Spellbooks =====

                [[metals]]
                name = "irons_spellbooks:arcane_ingot"
                short_name = "奥数锭"
                offering_depth = 1
                description = "每组+5%魔法伤害(乘法)"
                bonuses = [
                    { attribute = "l2damagetracker:magic_damage", operation = "multiply_base", amount = 0.05 },
                ]

                [[metals]]
                name = "irons_spellbooks:mithril_ingot"
                short_name = "秘银锭"
                offering_depth = 1
                description = "每组+5%法术强度(乘法)"
                bonuses = [
                    { attribute = "irons_spellbooks:spell_power", operation = "multiply_base", amount = 0.05 },
                ]

                [[metals]]
                name = "irons_spellbooks:pyrium_ingot"
                short_name = "炽金锭"
                offering_depth = 1
                description = "每1个+666%魔法伤害(乘法)，限1个"
                count_mode = "item"
                max_units = 1
                bonuses = [
                    { attribute = "l2damagetracker:magic_damage", operation = "multiply_base", amount = 6.66 },
                ]

                # ===== 星月 / Celestial Core =====

                [[metals]]
                name = "celestial_core:reinforced_ocean_ingot"
                short_name = "强海"
                offering_depth = 1
                description = "每组+2%弹射物伤害(乘法)"
                bonuses = [
                    { attribute = "l2damagetracker:bow_strength", operation = "multiply_base", amount = 0.02 },
                ]

                [[metals]]
                name = "celestial_core:ocean_ingot"
                short_name = "海洋"
                offering_depth = 1
                description = "每组+10%弹射物伤害(乘法)"
                bonuses = [
                    { attribute = "l2damagetracker:bow_strength", operation = "multiply_base", amount = 0.10 },
                ]

                [[metals]]
                name = "celestial_core:virtual_gold_ingot"
                short_name = "虚金"
                offering_depth = 1
                description = "每组+10%火焰伤害(乘法)"
                bonuses = [
                    { attribute = "attributeslib:fire_damage", operation = "multiply_base", amount = 0.10 },
                ]

                # ===== 超越维度 / Beyond Dimensions =====

                [[metals]]
                name = "beyonddimensions:space_time_bar"
                short_name = "时空"
                offering_depth = 1
                description = "每组+10%移动速度(乘法)"
                bonuses = [
                    { attribute = "minecraft:generic.movement_speed", operation = "multiply_base", amount = 0.10 },
                ]

                # ===== 星喵工艺 / StarMeowCraft =====

                [[metals]]
                name = "smc:perkin_ingot"
                short_name = "铂金"
                offering_depth = 1
                description = "每组+10幸运值(加法)"
                bonuses = [
                    { attribute = "minecraft:generic.luck", operation = "addition", amount = 10.0 },
                ]

                [[metals]]
                name = "smc:frostium_ingot"
                short_name = "霜冻"
                offering_depth = 1
                description = "每组+10%冰霜伤害(乘法)"
                bonuses = [
                    { attribute = "attributeslib:cold_damage", operation = "multiply_base", amount = 0.10 },
                ]

                [[metals]]
                name = "smc:perfrostite_ingot"
                short_name = "霜铂"
                offering_depth = 1
                description = "每组+20幸运值(加法)，+20%冰霜伤害(乘法)"
                bonuses = [
                    { attribute = "minecraft:generic.luck", operation = "addition", amount = 20.0 },
                    { attribute = "attributeslib:cold_damage", operation = "multiply_base", amount = 0.20 },
                ]

                [[metals]]
                name = "smc:zinc_ingot"
                short_name = "靛锌"
                offering_depth = 1
                description = "每组+5%魔法伤害(乘法)"
                bonuses = [
                    { attribute = "l2damagetracker:magic_damage", operation = "multiply_base", amount = 0.05 },
                ]

                # ===== 暮色森林 / Twilight Forest =====

                [[metals]]
                name = "twilightforest:fiery_ingot"
                short_name = "炽铁"
                offering_depth = 1
                description = "每组+20%火焰伤害(乘法)"
                bonuses = [
                    { attribute = "attributeslib:fire_damage", operation = "multiply_base", amount = 0.20 },
                ]

                [[metals]]
                name = "twilightforest:ironwood_ingot"
                short_name = "铁木"
                offering_depth = 1
                description = "每组+7护甲韧性(加法)"
                bonuses = [
                    { attribute = "minecraft:generic.armor_toughness", operation = "addition", amount = 7.0 },
                ]

                [[metals]]
                name = "twilightforest:knightmetal_ingot"
                short_name = "骑士金属"
                offering_depth = 1
                description = "每组+0.1击退抗性与7攻击伤害(加法)"
                bonuses = [
                    { attribute = "minecraft:generic.knockback_resistance", operation = "addition", amount = 0.10 },
                    { attribute = "minecraft:generic.attack_damage", operation = "addition", amount = 7.0 },
                ]

                # ===== 狐狐圣剑 / Xfox (combo of vanilla metals) =====

                [[metals]]
                name = "xfoxmod:xfox_earth_alloy"
                short_name = "狐狐大地"
                offering_depth = 1
                description = "每组获得原版所有金属的每组加成"
                combo_of = "vanilla"
                units_per_stack = 1

                [[metals]]
                name = "xfoxmod:xfox_stellar_alloy"
                short_name = "狐狐星空"
                offering_depth = 1
                description = "每个获得5组狐狐大地合金的加成"
                combo_of = "vanilla"
                units_per_item = 5

                # ===== 拔刀剑 / SlashBlade =====

                [[metals]]
                name = "slashblade:proudsoul_ingot"
                short_name = "耀魂"
                offering_depth = 1
                description = "每组+0.1击退抗性(加法)"
                bonuses = [
                    { attribute = "minecraft:generic.knockback_resistance", operation = "addition", amount = 0.10 },
                ]
                """;

        // Called only when the file does not exist yet, so no existing user file is overwritten.
        try {
            // Files.writeString encodes in UTF-8, which keeps the non-ASCII labels and comments
            // intact for NightConfig to read back.
            Files.writeString(CONFIG_FILE, defaultToml);
            SymeTec.LOGGER.info("Created default yearning_vessel.toml at {}", CONFIG_FILE);
        } catch (IOException e) {
            // A failed write is only logged. load() still calls reload() afterwards, whose own
            // handling then decides the field values.
            SymeTec.LOGGER.error("Failed to write default yearning_vessel.toml", e);
        }
    }
}
