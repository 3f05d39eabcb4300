/*
 * Implements a Curios accessory item. While the stack is not breached according to
 * SoulMoonNestDepthManager, it puts two fixed-UUID ADDITION modifiers on Attributes.f_22276_ and
 * gives the wearer a ShieldSystem shield capped at contract depth times DEATH_SHIELD_COEFF. The
 * anonymous ICurio built in initCapabilities forwards equip, tick and unequip to the private
 * onEquip, onCurioTick and onUnequip methods. Those methods share state through the stack's NBT,
 * where the saved shield lives, and through the player's attribute map. Once the stack is
 * breached, each tick strips the lock modifiers and rebuilds an AllAttributesBonusHelper penalty;
 * unequipping removes the modifiers, the penalty and the shield. The rest builds a display name
 * and a tooltip in four variants, chosen from breach state and client key flags, with literal
 * {{styleId}} markers embedded in the text.
 */
package com.symetec.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.symetec.config.SoulMoonNestConfig;
import com.symetec.network.NetworkHandler;
import com.symetec.network.ShieldSyncPacket;
import com.symetec.util.ClientTooltipHelper;
import com.symetec.util.SoulMoonNestDepthManager;
import com.icylib.shield.ShieldSystem;
import com.icylib.util.AllAttributesBonusHelper;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.fml.DistExecutor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;

/**
 * 灵魂之月窠契约（Curios饰品）。
 *
 * 装备时（未违约）:
 *   1. 最大血量锁定为配置值 + 护盾(盾值上限=契约深度×系数)
 * 违约时:
 *   - 移除血量锁，施加全属性倍率惩罚
 * 卸下时:
 *   - 移除血量锁、全属性修改和护盾
 */
public class SoulMoonNestContractItem extends Item {

    // 最大血量锁UUID
    private static final UUID MAX_HP_ZERO_UUID = UUID.fromString("c1d2e3f4-a5b6-7890-abcd-ef1234567890");
    /**
     * Together with MAX_HP_ZERO_UUID above, this id marks the second half of the health lock;
     * fixed ids let every equip, tick and unequip find and remove the same modifiers by UUID, and
     * attachMaxHPModifiers checks each id separately so either can be re-added alone.
     */
    private static final UUID MAX_HP_ONE_UUID = UUID.fromString("c2d3e4f5-a6b7-8901-bcde-f12345678901");
    private static final UUID BREACH_PENALTY_UUID = UUID.fromString("c3d4e5f6-a7b8-9012-cdef-123456789012");

    // NBT标签
    private static final String TAG_ORIGINAL_MAX_HP = "soul_moon_original_max_hp";
    /**
     * Holds the shield value copied from ShieldSystem on every unbreached tick; onEquip reads it
     * back, so re-equipping restores that shield instead of refilling it, unless the stored value
     * is zero or below.
     */
    private static final String TAG_SHIELD_CURRENT = "soul_moon_shield_current";

    /**
     * Properties go straight to Item; all behaviour comes from initCapabilities and the overrides
     * below.
     */
    public SoulMoonNestContractItem(Properties properties) {
        super(properties);
    }

    // ========== Curios Capability ==========

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // Each stack gets its own anonymous ICurio whose hooks pass the captured stack, not
        // anything from the SlotContext, to the outer methods.
        return CuriosApi.createCurioProvider(new ICurio() {
            @Override
            public ItemStack getStack() {
                return stack;
            }

            @Override
            public boolean canEquip(SlotContext slotContext) {
                // Equipping is never refused, whether into a slot or by using the item, since
                // canEquipFromUse below also returns true.
                return true;
            }

            @Override
            public boolean canEquipFromUse(SlotContext slotContext) {
                return true;
            }

            @Override
            public boolean canUnequip(SlotContext slotContext) {
                // For a Player, removal is allowed exactly when m_7500_ returns true; any other
                // entity type may always remove it.
                if (slotContext.entity() instanceof Player player) {
                    return player.m_7500_();
                }
                return true;
            }

            // ===== 装备钩子 =====
            @Override
            public void onEquip(SlotContext context, ItemStack oldStack) {
                // The outer onEquip runs only for players whose m_9236_().m_5776_() is false; the
                // old stack is ignored.
                if (context.entity() instanceof Player player && !player.m_9236_().m_5776_()) {
                    SoulMoonNestContractItem.this.onEquip(player, stack);
                }
            }

            @Override
            public void curioTick(SlotContext context) {
                // Same m_5776_ gate as onEquip; the guard that follows then returns early when
                // m_21224_ is true, m_6084_ is false or m_21223_ is at or below zero, so neither
                // branch of onCurioTick runs in those states.
                if (context.entity() instanceof Player player && !player.m_9236_().m_5776_()) {
                    // 死亡或濒死时跳过
                    if (player.m_21224_() || !player.m_6084_() || player.m_21223_() <= 0.0F) return;
                    SoulMoonNestContractItem.this.onCurioTick(player, stack);
                }
            }

            @Override
            public void onUnequip(SlotContext context, ItemStack newStack) {
                // Unlike the two hooks above, this one has no m_5776_ check, so cleanup runs
                // whenever the entity is a Player.
                if (context.entity() instanceof Player player) {
                    SoulMoonNestContractItem.this.onUnequip(player, stack);
                }
            }
        });
    }

    // ========== 装备时核心逻辑 ==========

    private void onEquip(Player player, ItemStack stack) {
        // Breach state picks the setup: the unbreached branch writes NBT, attribute modifiers,
        // shield cap and shield value, while the breached branch only applies the penalty.
        if (!SoulMoonNestDepthManager.isBreached(stack)) {
            // === 未违约状态 ===
            // 记录原始最大血量
            float originalMaxHP = player.m_21233_();
            // Stores the m_21233_ value read before this call adds its lock modifiers.
            stack.m_41784_().m_128350_(TAG_ORIGINAL_MAX_HP, originalMaxHP);

            // 最大血量归零后锁定为配置值
            Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
            // Both modifiers are ADDITION on the same attribute: the first adds the negative of
            // the instance's m_22115_ value, the second adds MAX_HP_LOCK_VALUE; for example with
            // m_22115_ at 20 and a lock value of 2 they contribute -20 and +2.
            modifiers.put(Attributes.f_22276_, new AttributeModifier(MAX_HP_ZERO_UUID, "soul_moon_max_hp_zero",
                    -player.m_21051_(Attributes.f_22276_).m_22115_(), AttributeModifier.Operation.ADDITION));
            modifiers.put(Attributes.f_22276_, new AttributeModifier(MAX_HP_ONE_UUID,
                    "soul_moon_max_hp_one", SoulMoonNestConfig.MAX_HP_LOCK_VALUE,
                    AttributeModifier.Operation.ADDITION));
            // Adds the multimap with both modifiers at once; later ticks go through
            // attachMaxHPModifiers, which re-adds either one only if its UUID is missing.
            player.m_21204_().m_22178_(modifiers);

            // 盾值上限 = 契约深度 × 系数
            int depth = SoulMoonNestDepthManager.getDepth(stack);
            // Depth is an int multiplied in float: depth 12 with DEATH_SHIELD_COEFF 5.0 gives a
            // cap of 60.0, and depth 0 gives 0.
            float shieldMax = depth * (float) SoulMoonNestConfig.DEATH_SHIELD_COEFF;
            // onCurioTick re-applies this same formula and only calls setMaxShield again when the
            // cap drifts by more than 0.1.
            ShieldSystem.setMaxShield(player, shieldMax);

            // 恢复之前的护盾值
            float savedShield = stack.m_41784_().m_128457_(TAG_SHIELD_CURRENT);
            // A positive saved value from an earlier unbreached wear of this stack is restored as
            // is, without comparing it to shieldMax here; zero or a negative value means the
            // shield starts at shieldMax.
            if (savedShield > 0) {
                ShieldSystem.setShield(player, savedShield);
            } else {
                ShieldSystem.setShield(player, shieldMax);
            }

            // 设置实际血量
            player.m_21153_((float) SoulMoonNestConfig.MAX_HP_LOCK_VALUE);
        } else {
            // === 已违约状态 ===
            // 不再给血量锁和盾, 仅施加违约惩罚(全属性×倍率)
            applyBreachPenalty(player, stack);
        }
    }

    // ========== 每Tick检查 ==========

    private void onCurioTick(Player player, ItemStack stack) {
        // Breach is re-checked every tick, so a stack that becomes breached while worn switches
        // from the lock to the penalty on its next tick without being unequipped;
        // removeAllSoulMoonModifiers clears the lock pair and bonus, then applyBreachPenalty
        // clears them again and adds a freshly created penalty.
        if (SoulMoonNestDepthManager.isBreached(stack)) {
            // === 已违约: 不再保持血量锁 ===
            removeAllSoulMoonModifiers(player);
            // 保持违约惩罚
            applyBreachPenalty(player, stack);
            // The early return skips the shield cap, the sync packet and the NBT save, so
            // TAG_SHIELD_CURRENT keeps its last unbreached value.
            return;
        }

        // === 未违约: 每tick保持血量锁定 ===
        ensureMaxHPModifiers(player);

        // 保持盾值上限
        int depth = SoulMoonNestDepthManager.getDepth(stack);
        // Same cap formula as onEquip, recomputed each tick so a depth change while worn takes
        // effect without re-equipping.
        float shieldMax = depth * (float) SoulMoonNestConfig.DEATH_SHIELD_COEFF;
        float currentMaxShield = ShieldSystem.getMaxShield(player);
        // The 0.1 tolerance skips tiny differences: with a target of 60.0, a current cap of 59.95
        // is kept, while 59.8 is replaced.
        if (Math.abs(currentMaxShield - shieldMax) > 0.1f) {
            ShieldSystem.setMaxShield(player, shieldMax);
        }

        // 定期发同步给客户端
        if (player.f_19797_ % 10 == 0 && player instanceof ServerPlayer serverPlayer) {
            // Sent only when f_19797_ is a multiple of 10 and the player is a ServerPlayer; the
            // packet carries m_20148_ plus current and max shield, read after any cap update
            // above, while the NBT save that follows runs every tick.
            NetworkHandler.sendTo(serverPlayer, new ShieldSyncPacket(player.m_20148_(),
                    ShieldSystem.getShield(player), ShieldSystem.getMaxShield(player)));
        }

        // 保存当前护盾值
        stack.m_41784_().m_128350_(TAG_SHIELD_CURRENT, ShieldSystem.getShield(player));
    }

    /**
     * 完全移除灵魂之月相关的属性修改器
     */
    private void removeAllSoulMoonModifiers(Player player) {
        // Removes both lock modifiers by UUID when the instance exists, then the helper bonus;
        // applyBreachEffects starts with this same cleanup.
        AttributeInstance hpInst = player.m_21051_(Attributes.f_22276_);
        if (hpInst != null) {
            hpInst.m_22120_(MAX_HP_ZERO_UUID);
            hpInst.m_22120_(MAX_HP_ONE_UUID);
        }
        AllAttributesBonusHelper.removeAllAttributesBonus(player);
    }

    // ========== 卸下时清理 ==========

    private void onUnequip(Player player, ItemStack stack) {
        // 移除血量锁
        AttributeInstance inst = player.m_21051_(Attributes.f_22276_);
        // Undoes both setups in one pass regardless of breach state: the lock pair, the helper
        // bonus and the shield; TAG_SHIELD_CURRENT on the stack is left in place, so a later
        // onEquip can restore it.
        if (inst != null) {
            inst.m_22120_(MAX_HP_ZERO_UUID);
            inst.m_22120_(MAX_HP_ONE_UUID);
        }

        // 移除违约惩罚
        AllAttributesBonusHelper.removeAllAttributesBonus(player);

        // 清除盾
        ShieldSystem.clearShield(player);
    }

    // ========== 属性修改器维护 ==========

    private void ensureMaxHPModifiers(Player player) {
        // Delegating to attachMaxHPModifiers makes the per-tick upkeep leave any modifier that is
        // already present unchanged.
        attachMaxHPModifiers(player);
    }

    /**
     * 移除血量锁属性修改器
     */
    public static void detachMaxHPModifiers(Player player) {
        // Static, so it can run without an item instance; it does nothing when m_21051_ gives
        // null.
        AttributeInstance inst = player.m_21051_(Attributes.f_22276_);
        if (inst == null) return;
        inst.m_22120_(MAX_HP_ZERO_UUID);
        inst.m_22120_(MAX_HP_ONE_UUID);
    }

    /**
     * 添加血量锁属性修改器
     */
    public static void attachMaxHPModifiers(Player player) {
        // Returns without changes when m_21051_ gives null, as detachMaxHPModifiers and
        // removeAllSoulMoonModifiers also do.
        AttributeInstance inst = player.m_21051_(Attributes.f_22276_);
        if (inst == null) return;

        // 检查是否已有对应修改器
        boolean hasZero = false;
        boolean hasOne = false;
        // Matches existing modifiers by UUID, not by name, and keeps one flag per id so each
        // missing modifier is restored on its own.
        for (AttributeModifier mod : inst.m_22122_()) {
            if (mod.m_22209_().equals(MAX_HP_ZERO_UUID)) hasZero = true;
            if (mod.m_22209_().equals(MAX_HP_ONE_UUID)) hasOne = true;
        }

        if (!hasZero) {
            // The negated amount is read from m_22115_ at the moment of re-adding; an existing
            // ZERO modifier is never refreshed, so it keeps the amount it had when added even if
            // m_22115_ changes later.
            inst.m_22118_(new AttributeModifier(MAX_HP_ZERO_UUID,
                    "soul_moon_max_hp_zero", -inst.m_22115_(), AttributeModifier.Operation.ADDITION));
        }
        if (!hasOne) {
            // The lock amount is read from config each time this modifier is re-added, so only a
            // missing ONE modifier picks up a changed MAX_HP_LOCK_VALUE.
            inst.m_22118_(new AttributeModifier(MAX_HP_ONE_UUID,
                    "soul_moon_max_hp_one", SoulMoonNestConfig.MAX_HP_LOCK_VALUE,
                    AttributeModifier.Operation.ADDITION));
        }
    }

    // ========== 违约惩罚 ==========

    /**
     * 应用违约惩罚: 全属性×配置倍率
     */
    private void applyBreachPenalty(Player player, ItemStack stack) {
        // Instance entry point used by onEquip and onCurioTick; all the work is in the static
        // applyBreachEffects.
        applyBreachEffects(player, stack);
    }

    /**
     * 应用违约效果: 移除血量锁, 重新施加全属性倍率
     */
    public static void applyBreachEffects(Player player, ItemStack contractStack) {
        // 1. 移除血量锁
        AttributeInstance hpInst = player.m_21051_(Attributes.f_22276_);
        // Same lock removal as detachMaxHPModifiers, inlined, and done before the bonus is
        // rebuilt.
        if (hpInst != null) {
            hpInst.m_22120_(MAX_HP_ZERO_UUID);
            hpInst.m_22120_(MAX_HP_ONE_UUID);
        }

        // 2. 全属性×配置倍率
        AllAttributesBonusHelper.removeAllAttributesBonus(player);
        // The old helper bonus is removed before a new one is created from the player, the raw
        // BREACH_ATTRIBUTE_MULT and the label, then added via m_22178_; the breached tooltip
        // displays 1.0 plus this multiplier instead.
        player.m_21204_().m_22178_(AllAttributesBonusHelper.createAllAttributesBonus(
                player, SoulMoonNestConfig.BREACH_ATTRIBUTE_MULT, "soul_moon_breach"));

    }

    // ========== Tooltip ==========

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // Depth and shieldMax come from the stack alone, so they are available on any side; only
        // currentShield needs a client player.
        boolean breached = SoulMoonNestDepthManager.isBreached(stack);
        int depth = SoulMoonNestDepthManager.getDepth(stack);
        float shieldMax = depth * (float) SoulMoonNestConfig.DEATH_SHIELD_COEFF;

        // 获取当前盾值(仅客户端)
        float currentShield = 0;
        // unsafeCallWhenOn gives null off the client, leaving currentShield at 0; on the client
        // the value shown is the viewing player's shield, regardless of whether this stack is the
        // one worn.
        Player clientPlayer = DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> ClientTooltipHelper::getClientPlayer);
        if (clientPlayer != null) {
            currentShield = ShieldSystem.getShield(clientPlayer);
        }

        // ── 空行 + 标题 ──
        tooltip.add(Component.m_237113_(""));
        // The title colour follows breach state: DARK_RED bold for a breached stack, otherwise
        // DARK_BLUE brackets around an artText title.
        if (breached) {
            tooltip.add(Component.m_237113_("\u300e ").m_130940_(ChatFormatting.DARK_RED)
                    .m_7220_(Component.m_237113_("\u9b42\u7075\u4e4b\u6708\u7aa0\u00b7\u8fdd\u7ea6").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD))
                    .m_7220_(Component.m_237113_(" \u300f").m_130940_(ChatFormatting.DARK_RED)));
        } else {
            tooltip.add(Component.m_237113_("\u300e ").m_130940_(ChatFormatting.DARK_BLUE)
                    .m_7220_(artText("\u9b42\u7075\u4e4b\u6708\u7aa0\u7684\u5951\u7ea6", "icy_lib:soul_moon_nest", ChatFormatting.BOLD)).m_7220_(Component.m_237113_(" \u300f").m_130940_(ChatFormatting.DARK_BLUE)));
        }
        tooltip.add(Component.m_237113_(""));

        // ── 三级提示 ──
        boolean shift = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> ClientTooltipHelper::hasShiftDown));
        // Boolean.TRUE.equals turns a null result into false, so off the client the shift, ctrl
        // and zh flags are all false and the English text is used.
        boolean ctrl = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> ClientTooltipHelper::hasControlDown));
        boolean zh = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> ClientTooltipHelper::isChineseLanguage));

        // Priority is breached, then Ctrl, then Shift, then the default; holding both keys shows
        // the Ctrl lore, and a breached stack ignores the keys entirely.
        if (breached) {
            appendBreachedTooltip(tooltip, depth, zh);
        } else if (ctrl) {
            appendCtrlTooltip(tooltip, depth, zh);
        } else if (shift) {
            appendShiftTooltip(tooltip, depth, shieldMax, currentShield, zh);
        } else {
            appendDefaultTooltip(tooltip, depth, currentShield, shieldMax, zh);
        }
    }

    // ═══════════════════════════════════════════════════════
    // 三级Tooltip构建
    // ═══════════════════════════════════════════════════════

    /**
     * 默认级: 索取(代价描述) + 馈赠(收益描述)
     */
    private void appendDefaultTooltip(List<Component> tooltip, int depth,
                                      float currentShield, float shieldMax, boolean zh) {
        // Section headings use artText, so the whole line is BOLD with a leading style marker; the
        // body lines embed art markers inside literal text and also contain literal {{/}} tokens.
        tooltip.add(artText(zh ? "\u2500\u2500 \u7d22\u53d6 \u2500\u2500" : "\u2500\u2500 Price \u2500\u2500",
                "icy_lib:soul_pulse", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        // Each language branch adds three lines for the price section here and eleven for the gift
        // section below, so the layout matches in both languages.
        if (zh) {
            tooltip.add(Component.m_237113_(art("icy_lib:soul_pulse") + "\u7d22\u53d61{{/}} " + art("icy_lib:soul_price") + "\u672c\u9b42\u56f0\u9501\u4e8e\u6708\u7aa0\u795e\u57df\uff0c\u6295\u5c04\u73b0\u4e16\u7684\u795e\u9b42\u529b\u91cf\u906d\u8bf8\u754c\u6cd5\u5219\u5c42\u5c42\u6d88\u89e3\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_price") + "       \u4e8e\u4e3b\u4e16\u754c\uff0c\u81ea\u8eab\u672c\u6e90\u7980\u8d4b\u8499\u53d7\u6700\u5927\u6298\u635f\uff1b\u4e0b\u754c\u3001\u66ae\u8272\u68ee\u6797\u4e4b\u4e2d\u5a01\u80fd\u6b21\u7b2c\u8870\u5fae\uff1b"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_price") + "       \u5373\u4fbf\u662f\u672b\u5730\u5bf0\u5b87\uff0c\u4ea6\u4f1a\u8680\u8017\u4f60\u4e0e\u751f\u4ff1\u6765\u7684\u6743\u80fd\u3002"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:soul_pulse") + "Price 1{{/}} " + art("icy_lib:soul_price") + "Your soul is imprisoned in the Lunar Nest's divine realm; the divine power projected into the mortal world is eroded layer by layer by the laws of all realms."));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_price") + "       In the Overworld, your innate endowment suffers the greatest loss; in the Nether and the Twilight Forest, your might wanes by degrees;"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_price") + "       Even in the boundless End, your inborn authority is gnawed away."));
        }
        tooltip.add(Component.m_237113_(""));
        tooltip.add(artText(zh ? "\u2500\u2500 \u9988\u8d60 \u2500\u2500" : "\u2500\u2500 Gift \u2500\u2500",
                "icy_lib:soul_tide", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        if (zh) {
            tooltip.add(Component.m_237113_(art("icy_lib:soul_moon_nest") + "\u9988\u8d601{{/}} " + art("icy_lib:soul_tide") + "\u8131\u53bb\u51e1\u4fd7\u8840\u8089\u684e\u688f\uff0c\u5316\u5f52\u7f25\u7f08\u9b42\u7075\u4e4b\u8eaf\uff0c\u5f97\u51cc\u865a\u7ff1\u6e38\u4e4b\u80fd\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       \u51e1\u4fd7\u5175\u5203\u65bd\u52a0\u4e8e\u8eab\uff0c\u4f24\u5bb3\u4fbf\u5927\u5e45\u6d88\u878d\uff1b\u8bf8\u822c\u8d1f\u9762\u707e\u5384\u52a0\u8eab\uff0c\u7686\u4e0d\u80fd\u4fb5\u67d3\u9b42\u8d28\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       \u7136\u8089\u8eab\u8fdb\u98df\u4e4b\u9053\u5df2\u7136\u65ad\u7edd\uff0c\u51e1\u4fd7\u80b4\u9994\u518d\u65e0\u5bb9\u7eb3\u4e4b\u6839\u57fa\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_moon_nest") + "\u9988\u8d602{{/}} " + art("icy_lib:soul_tide") + "\u51e1\u8eaf\u56fa\u6709\u7684\u751f\u547d\u672c\u6e90\u5c3d\u6570\u5bc2\u706d\uff0c\u8089\u8eab\u547d\u6570\u88ab\u5f8b\u4ee4\u9501\u6b62\u4e8e\u4e00\u4e1d\u751f\u673a\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       \u6e0a\u6708\u964d\u4e0b\u9b42\u7075\u58c1\u5792\uff0c\u62a4\u76fe\u4e4b\u4e0a\u9650\uff0c\u5168\u7136\u4ef0\u4ed7\u4f60\u4e0e\u6708\u7aa0\u7f14\u7ed3\u5951\u7ea6\u7684\u6df1\u5ea6\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_moon_nest") + "\u9988\u8d603{{/}} " + art("icy_lib:soul_tide") + "\u51e1\u906d\u4f60\u8bdb\u706d\u7684\u751f\u7075\uff0c\u5176\u751f\u7075\u672c\u6e90\u5c06\u88ab\u4f60\u7684\u6b8b\u9b42\u6240\u6444\u53d6\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       \u64b7\u53d6\u654c\u8eaf\u90e8\u5206\u751f\u547d\u5e95\u8574\uff0c\u7194\u94f8\u586b\u8865\u4e3a\u81ea\u8eab\u7075\u97f5\uff0c\u4ee5\u6b64\u7a33\u56fa\u4f60\u5728\u73b0\u4e16\u7684\u951a\u70b9\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_moon_nest") + "\u9988\u8d604{{/}} " + art("icy_lib:soul_tide") + "\u9668\u843d\u5e76\u975e\u7ec8\u7ed3\uff0c\u4e43\u662f\u5411\u6e0a\u6708\u507f\u4ed8\u795e\u7ea6\u7684\u4ee3\u4ef7\u3002\u6bcf\u4e00\u6b21\u6e6e\u706d\uff0c\u7686\u8017\u635f\u5951\u7ea6\u6df1\u5ea6\u4ee5\u6362\u53d6\u91cd\u4e34\u73b0\u4e16\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       \u8eab\u5904\u7edd\u5883\u4e4b\u65f6\uff0c\u732e\u796d\u4ee3\u4ef7\u6210\u500d\u6269\u589e\uff1b\u82e5\u5951\u7ea6\u6df1\u5ea6\u8017\u5c3d\uff0c\u76df\u7ea6\u5373\u523b\u5d29\u89e3\uff0c\u4f60\u5c06\u6c38\u6ca6\u6708\u7aa0\uff0c\u4e0d\u590d\u56de\u5f52\u73b0\u4e16\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_moon_nest") + "\u9988\u8d605{{/}} " + art("icy_lib:soul_tide") + "\u4e0e\u6e0a\u6708\u7f81\u7eca\u6108\u6df1\uff0c\u6d41\u6dcc\u4e8e\u6b8b\u9b42\u4e4b\u5185\u7684\u865a\u5883\u795e\u529b\u4fbf\u6108\u53d1\u6d69\u8361\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       \u8fd9\u4efd\u6e90\u81ea\u6708\u7aa0\u7684\u9b42\u4e3b\u5a01\u52bf\uff0c\u5316\u4f5c\u5f81\u4f10\u4e4b\u6743\u80fd\uff0c\u589e\u5e45\u4f60\u5168\u90e8\u7684\u9b42\u9b44\u4e4b\u529b\u3002"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:soul_moon_nest") + "Gift 1{{/}} " + art("icy_lib:soul_tide") + "Cast off the shackles of mortal flesh and blood, transformed into an ethereal soul form, gaining the power to soar through the void."));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       Damage from mortal weapons is greatly diminished; all manner of negative afflictions cannot taint your soul essence."));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       Yet the way of mortal sustenance is severed; common fare no longer has a place to take root."));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_moon_nest") + "Gift 2{{/}} " + art("icy_lib:soul_tide") + "The innate life essence of your mortal frame is wholly extinguished, your bodily fate locked to a single thread of life by divine decree."));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       The Abyssal Moon descends a soul barrier; the shield's upper limit depends entirely on the depth of your contract with the Lunar Nest."));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_moon_nest") + "Gift 3{{/}} " + art("icy_lib:soul_tide") + "Any creature you slay, its life essence shall be absorbed by your lingering soul."));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       Extracting part of the enemy's life foundation, forging it into your own soul aura to stabilize your anchor in the mortal world."));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_moon_nest") + "Gift 4{{/}} " + art("icy_lib:soul_tide") + "Falling is not the end, but the price paid to the Abyssal Moon for the divine pact. Each annihilation consumes contract depth in exchange for returning to the mortal world."));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       In desperate straits, the sacrificial cost multiplies; if contract depth is exhausted, the covenant shatters at once, and you shall be forever trapped in the Lunar Nest, never to return."));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_moon_nest") + "Gift 5{{/}} " + art("icy_lib:soul_tide") + "The deeper your bond with the Abyssal Moon, the more vast the divine power of the void realm flowing within your lingering soul."));
            tooltip.add(Component.m_237113_(art("icy_lib:soul_tide") + "       This soul-lord majesty from the Lunar Nest becomes the power of conquest, amplifying all your soul force."));
        }
        tooltip.add(Component.m_237113_(""));
        tooltip.add(artText(zh ? "\u25c6 \u5951\u7ea6\u6df1\u5ea6\uff1a" : "\u25c6 Contract Depth: ", "icy_lib:soul_moon_nest", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(depth + " / 2147483647").m_130940_(ChatFormatting.LIGHT_PURPLE)));
        // %.0f rounds the float to a whole number, e.g. 37.6 shows as 38 and 37.4 as 37; off the
        // client currentShield is 0.
        tooltip.add(artText(zh ? "\u25c6 \u62a4\u76fe\u503c\uff1a" : "\u25c6 Shield: ", "icy_lib:crystal_pulse", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(String.format("%.0f", currentShield)).m_130940_(ChatFormatting.LIGHT_PURPLE))
                .m_7220_(Component.m_237113_(" / ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(String.format("%.0f", shieldMax)).m_130940_(ChatFormatting.LIGHT_PURPLE)));
        tooltip.add(Component.m_237113_(""));
        // Ends with the shared Shift/Ctrl hint line, like the Shift and breached views.
        appendTooltipHint(tooltip, zh);
    }

    /**
     * Shift级: 代价数值 + 馈赠数值
     */
    private void appendShiftTooltip(List<Component> tooltip, int depth,
                                    float shieldMax, float currentShield, boolean zh) {
        // ── 代价 ──
        tooltip.add(Component.m_237113_(zh ? "\u2500\u2500 \u7d22\u53d6 \u2500\u2500" : "\u2500\u2500 Price \u2500\u2500")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        // 维度削减 - 各维度 (1+penalty) 倍率
        StringBuilder dimSb = new StringBuilder("\u00a7c" + (zh ? "\u7ef4\u5ea6\u524a\u51cf " : "Dimension Reduction ") + "\u00a7f");
        // Reads the configured penalty list directly; an empty list leaves only the heading text
        // on this line.
        List<SoulMoonNestConfig.DimensionPenalty> dimList = SoulMoonNestConfig.DIMENSION_PENALTIES;
        for (int i = 0; i < dimList.size(); i++) {
            SoulMoonNestConfig.DimensionPenalty d = dimList.get(i);
            // Each entry shows 1.0 plus its penalty, e.g. a penalty of -0.25 prints ×0.75 and 0.5
            // prints ×1.5.
            dimSb.append(d.name()).append(zh ? "\u5168\u5c5e\u6027\u00d7" : " all-attributes \u00d7").append(1.0 + d.penalty());
            // A separator follows every entry except the last, so three entries give two
            // separators.
            if (i < dimList.size() - 1) dimSb.append(zh ? "\uff0c" : ", ");
        }
        tooltip.add(Component.m_237113_(dimSb.toString()).m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_(""));

        // ── 馈赠 ──
        tooltip.add(Component.m_237113_(zh ? "\u2500\u2500 \u9988\u8d60 \u2500\u2500" : "\u2500\u2500 Gift \u2500\u2500")
                .m_130944_(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD));
        // Numeric effects are concatenated from config values in the order listed; nothing here
        // computes or checks them.
        if (zh) {
            tooltip.add(Component.m_237113_("\u00a7a1 \u7075\u9b42\u5f62\u6001 \u00a7f\u7075\u9b42\u5f0f\u98de\u884c\uff0c\u53d7\u5230\u7684\u7269\u7406\u4f24\u5bb3\u00d7"
                    + SoulMoonNestConfig.PHYSICAL_DAMAGE_REDUCTION + "\uff0c\u5f3a\u5236\u6ee1\u9971\u98df\u5ea6\uff0c\u65e0\u6cd5\u8fdb\u98df\uff0c\u514d\u75ab\u5168\u90e8DEBUFF\uff08\u8d1f\u9762\u6548\u679c\uff09")
                    .m_130940_(ChatFormatting.DARK_GREEN));
            // The (int) casts truncate: a lock value of 2.9 shows as 2, and a DEATH_SHIELD_COEFF
            // of 5.5 shows as 5 although onEquip multiplies by 5.5.
            tooltip.add(Component.m_237113_("\u00a7a2 \u8840\u9501\u62a4\u76fe \u00a7f\u6700\u5927\u8840\u91cf\u00d70\u2192\u56fa\u5b9a" + (int) SoulMoonNestConfig.MAX_HP_LOCK_VALUE
                    + "\u8840\uff0c\u62a4\u76fe\u4e0a\u9650=\u5951\u7ea6\u6df1\u5ea6\u00d7" + (int) SoulMoonNestConfig.DEATH_SHIELD_COEFF).m_130940_(ChatFormatting.DARK_GREEN));
            // SOUL_DRAIN_DIVISOR is concatenated as is, giving 1/4 for a divisor of 4.
            tooltip.add(Component.m_237113_("\u00a7a3 \u7075\u9b42\u6c72\u53d6 \u00a7f\u51fb\u6740\u5b9e\u4f53\u65f6\uff0c\u51761/" + SoulMoonNestConfig.SOUL_DRAIN_DIVISOR
                    + "\u6700\u5927\u8840\u91cf\u8f6c\u5316\u4e3a\u62a4\u76fe\u503c").m_130940_(ChatFormatting.DARK_GREEN));
            // Both BREACH_PENALTY and BREACH_PENALTY_HARDCORE are printed; nothing here decides
            // which one applies.
            tooltip.add(Component.m_237113_("\u00a7a4 \u6b7b\u4ea1\u56de\u9b42 \u00a7f\u6b7b\u4ea1\u6263" + SoulMoonNestConfig.BREACH_PENALTY + "\u6df1\u5ea6\u590d\u6d3b\uff08\u6781\u9650\u6a21\u5f0f\u6263"
                    + SoulMoonNestConfig.BREACH_PENALTY_HARDCORE + "\uff09\uff0c\u6df1\u5ea6\u4e0d\u8db3\u5219\u8fdd\u7ea6").m_130940_(ChatFormatting.DARK_GREEN));
            // Multiplying by 100.0 yields a double, so a coefficient of 0.25 prints as 25.0 rather
            // than 25.
            tooltip.add(Component.m_237113_("\u00a7a5 \u7075\u9b42\u5a01\u80fd \u00a7f\u589e\u52a0(" + (SoulMoonNestConfig.SOUL_POWER_DAMAGE_COEFF * 100.0) + "\u00d7\u5951\u7ea6\u6df1\u5ea6)%\u5168\u4f24\u5bb3").m_130940_(ChatFormatting.DARK_GREEN));
        } else {
            tooltip.add(Component.m_237113_("\u00a7a1 Soul Form \u00a7fSoul flight, physical damage taken \u00d7"
                    + SoulMoonNestConfig.PHYSICAL_DAMAGE_REDUCTION + ", forced max saturation, cannot eat, immune to all debuffs")
                    .m_130940_(ChatFormatting.DARK_GREEN));
            tooltip.add(Component.m_237113_("\u00a7a2 Blood-Locked Shield \u00a7fMax HP \u00d70 \u2192 fixed "
                    + (int) SoulMoonNestConfig.MAX_HP_LOCK_VALUE + " HP, shield cap = contract depth \u00d7"
                    + (int) SoulMoonNestConfig.DEATH_SHIELD_COEFF).m_130940_(ChatFormatting.DARK_GREEN));
            tooltip.add(Component.m_237113_("\u00a7a3 Soul Drain \u00a7fOn killing an entity, 1/" + SoulMoonNestConfig.SOUL_DRAIN_DIVISOR
                    + " of its max HP is converted to shield").m_130940_(ChatFormatting.DARK_GREEN));
            tooltip.add(Component.m_237113_("\u00a7a4 Death Revival \u00a7fDeath consumes "
                    + SoulMoonNestConfig.BREACH_PENALTY + " depth to revive (hardcore: "
                    + SoulMoonNestConfig.BREACH_PENALTY_HARDCORE + "); breach if depth insufficient").m_130940_(ChatFormatting.DARK_GREEN));
            tooltip.add(Component.m_237113_("\u00a7a5 Soul Might \u00a7f+(" + (SoulMoonNestConfig.SOUL_POWER_DAMAGE_COEFF * 100.0) + " \u00d7 contract depth)% all damage").m_130940_(ChatFormatting.DARK_GREEN));
        }
        tooltip.add(Component.m_237113_(""));

        // ── 状态 ──
        tooltip.add(Component.m_237113_(zh ? "\u25c6 \u6df1\u5ea6\uff1a" : "\u25c6 Depth: ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(String.valueOf(depth)).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(zh ? "  \u62a4\u76fe\u503c\uff1a" : "  Shield: ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(String.format("%.0f", currentShield)).m_130940_(ChatFormatting.LIGHT_PURPLE))
                .m_7220_(Component.m_237113_("/").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(String.format("%.0f", shieldMax)).m_130940_(ChatFormatting.LIGHT_PURPLE)));
        // Built from KILL_COUNT_PER_ENTITY and KILL_DEPTH_PER_KILL, with language-specific text
        // placed around each value.
        tooltip.add(Component.m_237113_((zh ? "  \u6df1\u5ea6\u6765\u6e90\uff1a\u5b9e\u4f53\u51fb\u6740\uff08\u6bcf\u79cd\u9650"
                : "  Source: entity kills (max ") + SoulMoonNestConfig.KILL_COUNT_PER_ENTITY
                + (zh ? "\u6b21\uff0c+" : " each, +") + SoulMoonNestConfig.KILL_DEPTH_PER_KILL + (zh ? "\u6df1\u5ea6/\u6b21\uff09" : " depth/kill)"))
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(""));
        appendTooltipHint(tooltip, zh);
    }

    /**
     * Ctrl级: 背景传说
     */
    private void appendCtrlTooltip(List<Component> tooltip, int depth, boolean zh) {
        // The depth parameter is used only for the closing depth line; the lore itself is fixed
        // text.
        tooltip.add(artText(zh ? "\u25c6 \u9b42\u7075\u4e4b\u6708\u7aa0 \u25c6" : "\u25c6 Soul Moon Nest \u25c6", "icy_lib:soul_moon_nest", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        if (zh) {
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "\u865a\u5883\u60ac\u4e98\u4e00\u8f6e\u6c38\u5bc2\u6e0a\u6708\uff0c\u6b64\u5373\u4e3a\u8d85\u4e3b\u300c\u9b42\u7075\u4e4b\u6708\u7aa0\u300d\u7684\u6816\u5c45\u795e\u589f\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "\u5f53\u4f60\u4e8e\u6e0a\u6708\u5782\u843d\u7684\u94f6\u8f89\u4e4b\u4e0b\u7f14\u7ed3\u5951\u7ea6\uff0c\u5927\u534a\u9b42\u8bc6\u4fbf\u88ab\u65e0\u53ef\u6297\u62d2\u7684\u4f1f\u529b\u62d6\u62fd\uff0c\u5f52\u4e8e\u90a3\u8fdc\u9694\u4e07\u5343\u7ef4\u5ea6\u7684\u6708\u4e4b\u7aa0\u81fc\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "\u4e3b\u4e16\u754c\u4e4b\u98ce\uff0c\u4e0d\u590d\u62c2\u8fc7\u4f60\u7684\u5f62\u9ab8\uff1b\u4e0b\u754c\u4e4b\u7130\uff0c\u5316\u4f5c\u9065\u4e0d\u53ef\u53ca\u7684\u5e7b\u5984\uff1b\u672b\u5730\u661f\u8292\uff0c\u4ec5\u4f59\u4e0b\u5fae\u5f31\u7684\u8367\u70b9\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "\u4f60\u7684\u672c\u9b42\u7f81\u7559\u4e8e\u6708\u7aa0\u5e7d\u51a5\uff0c\u552f\u6709\u4e00\u7f15\u6b8b\u9b42\u6295\u5f71\u73b0\u4e16\uff0c\u4f60\u5df2\u7136\u4e0d\u5c5e\u4e8e\u4efb\u4e00\u51e1\u4fd7\u7ef4\u5ea6\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "\u7eb5\u7136\u9b42\u4f53\u6b8b\u7834\u96f6\u843d\uff0c\u4f60\u4ecd\u4ee5\u5951\u7ea6\u4e3a\u951a\uff0c\u4ee5\u5951\u7ea6\u6df1\u5ea6\u4e3a\u8bc1\uff0c\u9489\u9501\u81ea\u8eab\u4e8e\u73b0\u4e16\u7684\u5939\u7f1d\u4e4b\u4e2d\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "\u501f\u6e0a\u6708\u9b42\u4e3b\u7684\u6743\u80fd\u5b58\u8eab\u4e8e\u8bf8\u754c\u7f45\u9699\uff0c\u5728\u5bf0\u5b87\u4e07\u57df\u4e4b\u95f4\uff0c\u6323\u5f97\u6b8b\u9b42\u4e00\u5e2d\u5b58\u7eed\u4e4b\u5730\u3002"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "In the void realm hangs an eternally silent abyssal moon\u2014the dwelling divine ruin of the Overlord \"Soul Moon Nest\"."));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "When you forge a contract beneath the silver radiance of the falling abyssal moon, most of your soul consciousness is dragged by irresistible might back to the lunar nest across countless dimensions."));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "The winds of the Overworld no longer brush your form; the flames of the Nether become distant delusions; the starlight of the End leaves but faint glimmers."));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "Your true soul lingers in the nether gloom of the Lunar Nest; only a wisp of lingering soul projects into the mortal world\u2014you belong to no mundane dimension."));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "Though your soul form is broken and scattered, you still use the contract as an anchor and contract depth as proof, nailing yourself into the crevices of the mortal world."));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "Borrowing the authority of the Abyssal Moon's soul-lord to dwell in the interstices of all realms, you carve out a place of survival for your lingering soul among the myriad domains."));
        }
        tooltip.add(Component.m_237113_(""));
        // The closing line goes through artText, so the ITALIC format covers the marker and the
        // text together.
        tooltip.add(artText(zh ? "\u6e0a\u6708\u5782\u51a5\uff0c\u6b8b\u9b42\u6c38\u7f81\u3002" : "The abyssal moon hangs in gloom; the lingering soul is forever bound.", "icy_lib:moonlight", ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(artText(zh ? "\u25c6 \u5f53\u524d\u5951\u7ea6\u6df1\u5ea6\uff1a" : "\u25c6 Current Contract Depth: ", "icy_lib:soul_moon_nest", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_("" + depth).m_130940_(ChatFormatting.LIGHT_PURPLE)));
        tooltip.add(Component.m_237113_(""));
        // The Ctrl view ends with a Shift-only hint rather than appendTooltipHint, so it never
        // shows the Ctrl prompt.
        tooltip.add(Component.m_237113_((zh ? "\u6309\u4f4f " : "Hold ") + art("icy_lib:golden_flow") + "Shift{{/}}" + (zh ? " \u67e5\u770b\u8be6\u7ec6\u6548\u679c" : " for details")).m_130940_(ChatFormatting.GRAY));
    }

    /**
     * 违约tooltip
     */
    private void appendBreachedTooltip(List<Component> tooltip, int depth, boolean zh) {
        // Reached whenever the stack is breached, whatever keys are held.
        tooltip.add(Component.m_237113_(zh ? "\u00a7c\u6b64\u5951\u7ea6\u5df2\u8fdd\u7ea6\u2026\u2026" : "\u00a7cThis contract has been breached...")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        // Displays 1.0 plus BREACH_ATTRIBUTE_MULT, e.g. -0.5 prints ×0.5, the same 1-plus style as
        // the dimension line in the Shift view.
        tooltip.add(Component.m_237113_("\u00a7c" + (zh ? "\u5168\u5c5e\u6027\u00d7" : "All attributes \u00d7") + (1.0 + SoulMoonNestConfig.BREACH_ATTRIBUTE_MULT)
                + (zh ? "\uff08\u72ec\u7acb\u4e58\u533a\uff09\uff0c\u5176\u4f59\u6548\u679c\u4e0d\u518d\u751f\u6548\u3002" : " (independent multiplier); all other effects no longer apply."))
                .m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_(""));
        // Shows the depth still stored on the stack even though it no longer drives any shield.
        tooltip.add(Component.m_237113_(zh ? "\u25c6 \u5269\u4f59\u6df1\u5ea6\uff1a" : "\u25c6 Remaining Depth: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(String.valueOf(depth)).m_130940_(ChatFormatting.DARK_RED)));
        tooltip.add(Component.m_237113_(""));
        appendTooltipHint(tooltip, zh);
    }

    /**
     * 操作提示行（统一格式, 含 {{}} 样式标记）
     */
    private void appendTooltipHint(List<Component> tooltip, boolean zh) {
        // Both key names are preceded by their own art marker and followed by {{/}}, mirroring the
        // single-key hint at the end of the Ctrl view.
        tooltip.add(Component.m_237113_((zh ? "\u6309\u4f4f " : "Hold ") + art("icy_lib:golden_flow") + "Shift{{/}}"
                + (zh ? " \u67e5\u770b\u8be6\u7ec6\u6548\u679c  |  \u6309\u4f4f " : " for details  |  Hold ") + art("icy_lib:crystal_pulse") + "Ctrl{{/}}"
                + (zh ? " \u67e5\u770b\u4f20\u8bf4" : " for lore"))
                .m_130940_(ChatFormatting.GRAY));
    }

    /** 构建嵌入式 art 标记 {{styleId}} */
    private static String art(String styleId) {
        // Only wraps the id in double braces; the braces stay as literal characters in whatever
        // string this is concatenated into.
        return "{{" + styleId + "}}";
    }

    /** 构建嵌入式 art Component（整体染色） */
    private static MutableComponent artText(String text, String styleId, ChatFormatting format) {
        // Unlike art, this applies the caller's format to the whole component, marker included.
        return Component.m_237113_("{{" + styleId + "}}" + text).m_130940_(format);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // 始终带光泽
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name is rebuilt on every call; off the client zh is false, so the English name is
        // returned.
        boolean zh = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> ClientTooltipHelper::isChineseLanguage));

        // The breached name is a plain literal with no art marker, while the normal name is
        // prefixed with the soul_moon_nest marker.
        if (SoulMoonNestDepthManager.isBreached(stack)) {
            return Component.m_237113_(zh ? "\u00a7c\u00a7l\u9b42\u7075\u4e4b\u6708\u7aa0\u00b7\u8fdd\u7ea6" : "\u00a7c\u00a7lSoul Moon Nest \u00b7 Breached");
        }
        return Component.m_237113_(art("icy_lib:soul_moon_nest") + (zh ? "\u9b42\u7075\u4e4b\u6708\u7aa0\u7684\u5951\u7ea6" : "Contract of the Soul Moon Nest"));
    }
}
