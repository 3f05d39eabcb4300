/*
 * Turns the foods recorded on a contract stone ItemStack into attribute modifiers on a player.
 * recalculateAndApply reads the eaten-food list and food count from ContractDepthManager and looks
 * up each food's bonuses in LifeThreadConfig. It sums them under "attribute|OPERATION" keys, then
 * writes one modifier per known attribute-and-operation pair under a fixed UUID, and one per
 * leftover pair under a UUID derived from its name. Each write first removes the modifier with the
 * same UUID, so repeated recalculation replaces earlier totals instead of stacking them.
 * removeAllBonuses strips the fixed UUIDs and every modifier whose name carries the custom-bonus
 * prefix, and all attribute lookups by ID share one static cache.
 */
package com.symetec.util;

import com.symetec.config.LifeThreadConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 通用食材属性加成管理器。
 * 
 * 所有食材效果从 LifeThreadConfig 读取，
 * 每个食物可以拥有多个属性加成。
 */
public class FoodBonusManager {

    // ==================== 通用 UUID（自定义属性，运行时 registry 查找） ====================

    /** 生命值加成（原版属性） */
    public static final UUID FOOD_HEALTH_BONUS_UUID     = UUID.fromString("a3b2c1d0-1234-5678-9abc-def012345670");
    /** 幸运加成（原版属性，附加） */
    public static final UUID FOOD_LUCK_BONUS_UUID        = UUID.fromString("a3b2c1d1-1234-5678-9abc-def012345671");
    /** 防御加成（icy_lib:defense） */
    public static final UUID FOOD_DEFENSE_BONUS_UUID     = UUID.fromString("a3b2c1d2-1234-5678-9abc-def012345672");
    /** 爆炸伤害 乘算 */
    public static final UUID FOOD_EXPLOSION_MULTIPLY_UUID = UUID.fromString("a3b2c1d3-1234-5678-9abc-def012345673");
    /** 攻击伤害加成（原版属性，附加） */
    public static final UUID FOOD_ATTACK_BONUS_UUID      = UUID.fromString("a3b2c1d4-1234-5678-9abc-def012345674");
    /** 法术伤害 乘算 */
    public static final UUID FOOD_MAGIC_MULTIPLY_UUID    = UUID.fromString("a3b2c1d5-1234-5678-9abc-def012345675");
    /** 移速 乘算 */
    public static final UUID FOOD_SPEED_MULTIPLY_UUID    = UUID.fromString("a3b2c1d6-1234-5678-9abc-def012345676");
    /** 火焰附加伤害 */
    public static final UUID FOOD_FIRE_BONUS_UUID        = UUID.fromString("a3b2c1d7-1234-5678-9abc-def012345677");
    /** 暴击率加成 */
    public static final UUID FOOD_CRIT_BONUS_UUID        = UUID.fromString("a3b2c1d8-1234-5678-9abc-def012345678");
    /** 远程伤害 加成 */
    public static final UUID FOOD_PROJECTILE_BONUS_UUID  = UUID.fromString("a3b2c1d9-1234-5678-9abc-def012345679");
    /** 法术伤害 加成 */
    public static final UUID FOOD_MAGIC_BONUS_UUID       = UUID.fromString("a3b2c1da-1234-5678-9abc-def01234567a");
    /** 爆炸伤害 加成 */
    public static final UUID FOOD_EXPLOSION_BONUS_UUID   = UUID.fromString("a3b2c1db-1234-5678-9abc-def01234567b");
    /** 台阶高度 加成 */
    public static final UUID FOOD_STEP_HEIGHT_BONUS_UUID  = UUID.fromString("a3b2c1dc-1234-5678-9abc-def01234567c");
    /** 冰霜附加伤害 */
    public static final UUID FOOD_COLD_BONUS_UUID          = UUID.fromString("a3b2c1dd-1234-5678-9abc-def01234567d");
    /** 攻击速度 乘算 */
    public static final UUID FOOD_ATTACK_SPEED_MULTIPLY_UUID = UUID.fromString("a3b2c1de-1234-5678-9abc-def01234567e");

    /** 非固定槽属性的 UUID（按属性 ID 与运算方式生成，用于自定义拓展属性） */
    private static UUID fallbackUuid(String attributeId, AttributeModifier.Operation op) {
        // nameUUIDFromBytes is deterministic, so the same attribute ID and operation yield the
        // same UUID on every call and after restarts; this is what lets applyOrReplace find and
        // replace the previous custom modifier instead of adding a second one.
        return UUID.nameUUIDFromBytes(
                ("life_thread_food_fallback|" + attributeId + "|" + op.name()).getBytes());
    }

    // ==================== Attribute 缓存 ====================

    private static final Map<String, Attribute> ATTR_CACHE = new HashMap<>();

    /**
     * Only successful lookups are cached, so an ID whose attribute is not registered is looked up
     * in the Forge registry again on every call and keeps returning null.
     */
    @Nullable
    private static Attribute resolve(String attrId) {
        Attribute cached = ATTR_CACHE.get(attrId);
        if (cached != null) return cached;
        Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(attrId));
        if (attr != null) ATTR_CACHE.put(attrId, attr);
        return attr;
    }

    // ==================== 公开查询 ====================

    /**
     * 判断一个食材是不是"特殊食材"（即该食物在配置中有特殊加成），
     * 返回描述文本用于 tooltip，无特殊加成则返回 null。
     */
    @Nullable
    public static String getSpecialFoodDescription(String foodRegName) {
        return LifeThreadConfig.getDescription(foodRegName);
    }

    // ==================== 核心方法：根据已吃食材重算属性加成 ====================

    /**
     * 核心方法：根据契约魂石里的已吃食材重算并写入加成属性。
     * 每种食物的配置下所有属性加成都会被聚合。
     */
    public static void recalculateAndApply(Player player, ItemStack contractStack) {
        if (contractStack.m_41619_()) return;

        // This count only scales the flat per-food health bonus; the attribute-specific bonuses
        // come from the eaten-food list read below.
        int foodCount = ContractDepthManager.getFoodBonusCount(contractStack);

        // ---- 基础通用食材效果 ----
        double healthBonusPerFood  = LifeThreadConfig.LT_FOOD_HEALTH_BONUS;
        
        // Example: 3 counted foods with LT_FOOD_HEALTH_BONUS 2.0 give 6.0 here; an eaten food
        // configured with max_health ADDITION 4.0 then raises it to 10.0 in the loop.
        double healthAmount = foodCount * healthBonusPerFood;

        // ---- 遍历已吃食材，聚合所有属性加成 ----
        Map<String, Double> specialSums = new HashMap<>();

        // Each entry returned contributes its full bonus list, so a food that appeared twice would
        // be summed twice; foods with no configured bonuses are skipped.
        for (String foodRegName : ContractDepthManager.getEatenFoods(contractStack)) {
            List<LifeThreadConfig.SpecialFoodBonus> bonuses = LifeThreadConfig.getBonuses(foodRegName);
            if (bonuses == null || bonuses.isEmpty()) continue;

            for (LifeThreadConfig.SpecialFoodBonus bonus : bonuses) {
                // Bonuses on the same attribute with different operations land under different
                // keys, for example "attributeslib:explosion_damage|ADDITION" and
                // "attributeslib:explosion_damage|MULTIPLY_BASE", and are applied as separate
                // modifiers.
                String key = groupKey(bonus.attribute(), bonus.operation());
                specialSums.merge(key, bonus.amount(), Double::sum);

                // 特殊食材的附加生命值叠加到生命值加成上
                if ("minecraft:generic.max_health".equals(bonus.attribute())
                        && bonus.operation() == AttributeModifier.Operation.ADDITION) {
                    // The same amount is also summed into specialSums above, but that key is
                    // listed in isAttributeHandledByFixedSlot, so the fallback loop skips it and
                    // health is applied only once, through healthAmount.
                    healthAmount += bonus.amount();
                }
            }
        }

        // ---- 写入角色实际 AttributeModifier（使用专属 UUID） ----

        // 原版属性
        applyOrReplace(player, Attributes.f_22276_, FOOD_HEALTH_BONUS_UUID,
                "life_thread_food_health_bonus", healthAmount, AttributeModifier.Operation.ADDITION);

        // A missing key defaults to 0.0, and applyOrReplace then removes the old modifier without
        // adding a new one, so a bonus that disappears from the config is cleared on the next
        // recalculation.
        applyOrReplace(player, Attributes.f_22286_, FOOD_LUCK_BONUS_UUID,
                "life_thread_food_luck_bonus",
                specialSums.getOrDefault(groupKey("minecraft:generic.luck", AttributeModifier.Operation.ADDITION), 0.0),
                AttributeModifier.Operation.ADDITION);

        applyOrReplace(player, Attributes.f_22281_, FOOD_ATTACK_BONUS_UUID,
                "life_thread_food_attack_bonus",
                specialSums.getOrDefault(groupKey("minecraft:generic.attack_damage", AttributeModifier.Operation.ADDITION), 0.0),
                AttributeModifier.Operation.ADDITION);

        // With MULTIPLY_BASE the summed amount is a fraction of the attribute's base value: two
        // foods giving 0.05 each produce 0.1, which adds 10% of base movement speed.
        applyOrReplace(player, Attributes.f_22279_, FOOD_SPEED_MULTIPLY_UUID,
                "life_thread_food_speed_multiply",
                specialSums.getOrDefault(groupKey("minecraft:generic.movement_speed", AttributeModifier.Operation.MULTIPLY_BASE), 0.0),
                AttributeModifier.Operation.MULTIPLY_BASE);

        applyOrReplace(player, Attributes.f_22283_, FOOD_ATTACK_SPEED_MULTIPLY_UUID,
                "life_thread_food_attack_speed_bonus",
                specialSums.getOrDefault(groupKey("minecraft:generic.attack_speed", AttributeModifier.Operation.MULTIPLY_BASE), 0.0),
                AttributeModifier.Operation.MULTIPLY_BASE);

        // icy_lib:defense
        applyCustomAttribute(player, "icy_lib:defense", AttributeModifier.Operation.ADDITION,
                FOOD_DEFENSE_BONUS_UUID, "life_thread_food_defense_bonus", specialSums);

        // icy_lib:critical_strike_chance
        applyCustomAttribute(player, "icy_lib:critical_strike_chance", AttributeModifier.Operation.ADDITION,
                FOOD_CRIT_BONUS_UUID, "life_thread_food_crit_bonus", specialSums);

        // attributeslib:explosion_damage
        applyCustomAttribute(player, "attributeslib:explosion_damage", AttributeModifier.Operation.MULTIPLY_BASE,
                FOOD_EXPLOSION_MULTIPLY_UUID, "life_thread_food_explosion_multiply", specialSums);
        // Both operations on this attribute get their own UUID, so the multiplicative and flat
        // modifiers coexist instead of overwriting each other.
        applyCustomAttribute(player, "attributeslib:explosion_damage", AttributeModifier.Operation.ADDITION,
                FOOD_EXPLOSION_BONUS_UUID, "life_thread_food_explosion_bonus", specialSums);

        // attributeslib:fire_damage / cold_damage
        applyCustomAttribute(player, "attributeslib:fire_damage", AttributeModifier.Operation.ADDITION,
                FOOD_FIRE_BONUS_UUID, "life_thread_food_fire_bonus", specialSums);
        applyCustomAttribute(player, "attributeslib:cold_damage", AttributeModifier.Operation.ADDITION,
                FOOD_COLD_BONUS_UUID, "life_thread_food_cold_bonus", specialSums);

        // l2damagetracker:magic_damage
        applyCustomAttribute(player, "l2damagetracker:magic_damage", AttributeModifier.Operation.MULTIPLY_BASE,
                FOOD_MAGIC_MULTIPLY_UUID, "life_thread_food_magic_multiply", specialSums);
        applyCustomAttribute(player, "l2damagetracker:magic_damage", AttributeModifier.Operation.ADDITION,
                FOOD_MAGIC_BONUS_UUID, "life_thread_food_magic_bonus", specialSums);

        // l2damagetracker:bow_strength
        applyCustomAttribute(player, "l2damagetracker:bow_strength", AttributeModifier.Operation.ADDITION,
                FOOD_PROJECTILE_BONUS_UUID, "life_thread_food_projectile_bonus", specialSums);

        // forge:step_height_addition
        applyCustomAttribute(player, "forge:step_height_addition", AttributeModifier.Operation.ADDITION,
                FOOD_STEP_HEIGHT_BONUS_UUID, "life_thread_food_step_height_bonus", specialSums);

        // ---- 处理未覆盖的属性（仅用于拓展自定义属性，跳过已知的属性） ----
        for (Map.Entry<String, Double> e : specialSums.entrySet()) {
            // Sums that cancel to about zero are skipped here, before any lookup or write happens.
            if (Math.abs(e.getValue()) < 1e-9) continue;

            // The limit of 2 splits only at the first '|', which is the one groupKey inserted, so
            // parts[1] is always an operation name that valueOf accepts.
            String[] parts = e.getKey().split("\\|", 2);
            String attrId = parts[0];
            AttributeModifier.Operation op = AttributeModifier.Operation.valueOf(parts[1]);

            // 跳过已经应用到上方固定槽的属性与运算方式（避免重复应用）
            if (isAttributeHandledByFixedSlot(e.getKey())) continue;

            Attribute attr = resolve(attrId);
            // Attributes that are not registered are ignored quietly; the sum stays unused.
            if (attr == null) continue;

            // The modifier name, for example "life_thread_food_custom_mymod_mana" for
            // "mymod:mana", carries the prefix that removeAllBonuses scans for.
            applyOrReplace(player, attr, fallbackUuid(attrId, op),
                    "life_thread_food_custom_" + attrId.replace(':', '_'),
                    e.getValue(), op);
        }
    }

    /** 判断属性（按 "属性|运算方式" 分组键）是否已经在上方固定槽中处理了 */
    private static boolean isAttributeHandledByFixedSlot(String key) {
        // Each string must match one fixed-slot call in recalculateAndApply exactly; adding a
        // fixed slot without adding its key here makes the fallback loop apply that bonus twice.
        return "minecraft:generic.max_health|ADDITION".equals(key)
            || "minecraft:generic.luck|ADDITION".equals(key)
            || "minecraft:generic.attack_damage|ADDITION".equals(key)
            || "minecraft:generic.movement_speed|MULTIPLY_BASE".equals(key)
            || "minecraft:generic.attack_speed|MULTIPLY_BASE".equals(key)
            || "icy_lib:defense|ADDITION".equals(key)
            || "icy_lib:critical_strike_chance|ADDITION".equals(key)
            || "attributeslib:explosion_damage|MULTIPLY_BASE".equals(key)
            || "attributeslib:explosion_damage|ADDITION".equals(key)
            || "attributeslib:fire_damage|ADDITION".equals(key)
            || "attributeslib:cold_damage|ADDITION".equals(key)
            || "l2damagetracker:magic_damage|MULTIPLY_BASE".equals(key)
            || "l2damagetracker:magic_damage|ADDITION".equals(key)
            || "l2damagetracker:bow_strength|ADDITION".equals(key)
            || "forge:step_height_addition|ADDITION".equals(key);
    }

    /**
     * When the attribute ID does not resolve, it returns before touching the player, so neither an
     * old modifier is removed nor a new one written.
     */
    private static void applyCustomAttribute(Player player, String attrId, AttributeModifier.Operation op,
                                             UUID uuid, String name, Map<String, Double> specialSums) {
        Attribute attr = resolve(attrId);
        if (attr == null) return;
        applyOrReplace(player, attr, uuid, name,
                specialSums.getOrDefault(groupKey(attrId, op), 0.0), op);
    }

    /**
     * Produces keys such as "icy_lib:defense|ADDITION"; the '|' separator is what the fallback
     * loop splits on.
     */
    private static String groupKey(String attributeId, AttributeModifier.Operation op) {
        return attributeId + "|" + op.name();
    }

    private static void applyOrReplace(Player player, Attribute attribute,
                                        UUID uuid, String name, double amount,
                                        AttributeModifier.Operation operation) {
        // A null instance means the player has no such attribute, and the call then does nothing.
        AttributeInstance inst = player.m_21051_(attribute);
        if (inst == null) return;

        // 先移除旧 modifier，再按新数值写入
        inst.m_22120_(uuid);

        // Amounts within 1e-9 of zero leave the attribute without this modifier rather than
        // storing a no-op modifier.
        if (Math.abs(amount) > 1e-9) {
            inst.m_22118_(new AttributeModifier(uuid, name, amount, operation));
        }
    }

    /** 清理所有食材加成属性 */
    public static void removeAllBonuses(Player player) {
        removeIfPresent(player, Attributes.f_22276_, FOOD_HEALTH_BONUS_UUID);
        removeIfPresent(player, Attributes.f_22286_, FOOD_LUCK_BONUS_UUID);
        // resolve returns null for attributes that are not registered, and removeIfPresent ignores
        // null, so these lines are harmless when those attributes are absent.
        removeIfPresent(player, resolve("icy_lib:defense"), FOOD_DEFENSE_BONUS_UUID);
        removeIfPresent(player, resolve("attributeslib:explosion_damage"), FOOD_EXPLOSION_MULTIPLY_UUID);
        removeIfPresent(player, Attributes.f_22281_, FOOD_ATTACK_BONUS_UUID);
        removeIfPresent(player, resolve("l2damagetracker:magic_damage"), FOOD_MAGIC_MULTIPLY_UUID);
        removeIfPresent(player, Attributes.f_22279_, FOOD_SPEED_MULTIPLY_UUID);
        removeIfPresent(player, resolve("attributeslib:fire_damage"), FOOD_FIRE_BONUS_UUID);
        removeIfPresent(player, resolve("icy_lib:critical_strike_chance"), FOOD_CRIT_BONUS_UUID);
        removeIfPresent(player, resolve("l2damagetracker:bow_strength"), FOOD_PROJECTILE_BONUS_UUID);
        removeIfPresent(player, resolve("l2damagetracker:magic_damage"), FOOD_MAGIC_BONUS_UUID);
        removeIfPresent(player, resolve("attributeslib:explosion_damage"), FOOD_EXPLOSION_BONUS_UUID);
        removeIfPresent(player, resolve("forge:step_height_addition"), FOOD_STEP_HEIGHT_BONUS_UUID);
        removeIfPresent(player, resolve("attributeslib:cold_damage"), FOOD_COLD_BONUS_UUID);
        removeIfPresent(player, Attributes.f_22283_, FOOD_ATTACK_SPEED_MULTIPLY_UUID);

        // 清理可能存在的 fallback UUID（扫描所有属性）
        for (Attribute attr : ForgeRegistries.ATTRIBUTES.getValues()) {
            AttributeInstance inst = player.m_21051_(attr);
            if (inst == null) continue;
            // The modifiers are copied first because removing them while iterating the live
            // collection could throw a concurrent-modification error.
            ArrayList<AttributeModifier> snapshot = new ArrayList<>(inst.m_22122_());
            for (AttributeModifier m : snapshot) {
                if (m.m_22214_() != null && m.m_22214_().startsWith("life_thread_food_custom_")) {
                    inst.m_22120_(m.m_22209_());
                }
            }
        }
    }

    /**
     * A null attribute or a player without that attribute is ignored, so removal never fails on an
     * unresolved ID.
     */
    private static void removeIfPresent(Player player, Attribute attr, UUID uuid) {
        if (attr == null) return;
        AttributeInstance inst = player.m_21051_(attr);
        if (inst != null) {
            inst.m_22120_(uuid);
        }
    }
}
