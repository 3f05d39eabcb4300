/*
 * Turns an item into a Curios accessory and builds its bilingual tooltip. On equip, the item adds
 * two fixed MULTIPLY_TOTAL attribute modifiers; on unequip, it removes them. While the item is
 * worn by a Player whose level reports m_5776_ false, each curio tick advances depth through
 * VesselDepthManager and re-applies metal bonuses through VesselEventHandler. Re-application is
 * debounced with three per-player maps held by VesselEventHandler: the last applied state, the
 * last seen state and a stable-tick counter. onUnequip clears all three maps. The tooltip has
 * three modes, chosen by the held Ctrl and Shift keys, and prefixes text with "{{id}}" style
 * markers.
 */
package com.symetec.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.symetec.config.YearningVesselConfig;
import com.symetec.event.VesselEventHandler;
import com.symetec.util.ClientTooltipHelper;
import com.symetec.util.VesselDepthManager;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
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
 * 渴求之器具的契约 (Contract of the Yearning Vessel) —— Curios 饰品。
 * 穿戴期间固定属性减速，并持续维护金属加成。
 */
public class YearningVesselContractItem extends Item {

    /**
     * A fixed UUID lets the removal in onUnequip target the modifier added in onEquip, even though
     * getFixedAttributeModifiers builds new modifier objects on every call.
     */
    private static final UUID SPEED_REDUCTION_UUID =
            UUID.fromString("a2b3c4d5-e6f7-8a9b-0c1d-2e3f4a5b6c7d");
    /**
     * The counterpart UUID for the attack speed modifier, used the same way so the pair added on
     * equip can be removed on unequip.
     */
    private static final UUID ATTACK_SPEED_REDUCTION_UUID =
            UUID.fromString("a3b4c5d6-e7f8-9a0b-1c2d-3e4f5a6b7c8e");

    public YearningVesselContractItem(Properties properties) {
        super(properties);
    }

    /**
     * Each stack gets its own anonymous ICurio that captures this stack. The tick and equip
     * callbacks pass that same captured stack to the depth and bonus code, not the stack from the
     * slot context.
     */
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        return CuriosApi.createCurioProvider(new ICurio() {
            @Override
            public ItemStack getStack() { return stack; }

            @Override
            public boolean canEquip(SlotContext slotContext) {
                // Any slot that Curios offers may accept the item; this returns no per-slot
                // restriction.
                return true;
            }

            @Override
            public boolean canEquipFromUse(SlotContext slotContext) {
                // Allows equipping by using the item, in addition to placing it in a slot.
                return true;
            }

            @Override
            public boolean canUnequip(SlotContext slotContext) {
                // A Player may take the item off only when m_7500_ returns true; any other living
                // entity may always unequip it.
                LivingEntity entity = slotContext.entity();
                if (entity instanceof Player player) {
                    return player.m_7500_();
                }
                return true;
            }

            @Override
            public void onEquip(SlotContext context, ItemStack oldStack) {
                LivingEntity entity = context.entity();
                // Modifiers are added only for players whose level returns false from m_5776_, so
                // the fixed reduction is applied once on that side, and non-player wearers get
                // none.
                if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
                    // 初始挂载固定属性减速
                    Multimap<Attribute, AttributeModifier> fixedModifiers = createAttributeMap(player, stack);
                    // Adds the fixed modifiers through m_22178_. onUnequip rebuilds the same map
                    // with the same UUIDs and passes it to m_22161_, so the two calls stay paired.
                    player.m_21204_().m_22178_(fixedModifiers);
                }
            }

            @Override
            public void curioTick(SlotContext context) {
                LivingEntity entity = context.entity();
                if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
                    // 濒死或已死亡的玩家跳过处理
                    if (player.m_21224_() || !player.m_6084_() || player.m_21223_() <= 0) {
                        return;
                    }
                    // 深度积累
                    VesselDepthManager.tickGrowth(player, stack);

                    // 动态重算和挂载金属加成：状态变化需连续两刻一致才重新挂载
                    UUID pid = player.m_20148_();
                    // States are compared only as strings with equals, so any difference in the
                    // text from computeMetalStateString counts as a new state.
                    String currentState = VesselEventHandler.computeMetalStateString(player, stack);
                    String lastApplied = VesselEventHandler.METAL_STATE_CACHE.get(pid);
                    String lastSeen = VesselEventHandler.LAST_SEEN_STATE.get(pid);
                    // Example with DEBOUNCE_TICKS of 2: state A is applied, then tick 1 sees B
                    // (lastSeen A), so the count is 1 and nothing is applied. Tick 2 sees B again,
                    // so the count reaches 2, B is applied, cached and the count is reset to 0. A
                    // sequence of A, B, A, B never applies B, because each return to A resets the
                    // count.
                    boolean shouldApply = false;
                    // With no cached state, as on the first tick after equip or after onUnequip
                    // cleared the maps, bonuses are applied at once without waiting.
                    if (lastApplied == null) {
                        shouldApply = true;
                        VesselEventHandler.STABLE_TICK_COUNT.put(pid, 0);
                    } else if (currentState.equals(lastApplied)) {
                        VesselEventHandler.STABLE_TICK_COUNT.put(pid, 0);
                    } else {
                        int stableCount;
                        // The count grows only when this tick repeats the previous tick's state. A
                        // third, different state starts over at 1 instead of inheriting the count.
                        if (lastSeen != null && currentState.equals(lastSeen)) {
                            stableCount = VesselEventHandler.STABLE_TICK_COUNT.getOrDefault(pid, 0) + 1;
                        } else {
                            stableCount = 1;
                        }
                        VesselEventHandler.STABLE_TICK_COUNT.put(pid, stableCount);
                        // On reaching the threshold, the bonuses are applied and the counter is
                        // reset, so the next change starts its own count.
                        if (stableCount >= VesselEventHandler.DEBOUNCE_TICKS) {
                            shouldApply = true;
                            VesselEventHandler.STABLE_TICK_COUNT.put(pid, 0);
                        }
                    }
                    if (shouldApply) {
                        // Bonuses are rebuilt from the current player and stack, and the cache is
                        // updated only after applyMetalBonuses has run.
                        Multimap<Attribute, AttributeModifier> newBonuses = VesselEventHandler.createMetalBonusModifiers(player, stack);
                        VesselEventHandler.applyMetalBonuses(player, newBonuses);
                        VesselEventHandler.METAL_STATE_CACHE.put(pid, currentState);
                    }
                    // Recorded on every tick, whether or not bonuses were applied, so the next
                    // tick compares against the state immediately before it.
                    VesselEventHandler.LAST_SEEN_STATE.put(pid, currentState);
                }
            }

            @Override
            public void onUnequip(SlotContext context, ItemStack newStack) {
                LivingEntity entity = context.entity();
                // Unlike onEquip, this has no m_5776_ check, so removal and cache clearing run for
                // any Player on either side.
                if (entity instanceof Player player) {
                    // 移除固定属性减速和金属加成
                    Multimap<Attribute, AttributeModifier> fixedModifiers = createAttributeMap(player, stack);
                    // Removes the fixed modifiers with a freshly built map; removal relies on the
                    // UUIDs matching the map that was added on equip.
                    player.m_21204_().m_22161_(fixedModifiers);
                    
                    // 清除已挂载的金属加成及缓存状态
                    VesselEventHandler.clearAppliedMetalModifiers(player);
                    // Removing all three per-player entries makes lastApplied null on the next
                    // equip, which forces bonuses to apply on the first tick.
                    VesselEventHandler.METAL_STATE_CACHE.remove(player.m_20148_());
                    VesselEventHandler.LAST_SEEN_STATE.remove(player.m_20148_());
                    VesselEventHandler.STABLE_TICK_COUNT.remove(player.m_20148_());
                }
            }
        });
    }

    /** 固定属性减速（移速×(1+MULT)、攻速×(1+ATK_MULT)总量相乘，深度无关） */
    public static Multimap<Attribute, AttributeModifier> getFixedAttributeModifiers() {
        // A new multimap is built on every call, so callers may change the result without
        // affecting later calls.
        Multimap<Attribute, AttributeModifier> attributes = HashMultimap.create();
        // MULTIPLY_TOTAL scales the final value by (1 + amount). For example, a multiplier of -0.3
        // leaves 0.7 of movement speed, the same factor that appendShiftTooltip prints as
        // speedKeep.
        attributes.put(Attributes.f_22279_,
                new AttributeModifier(SPEED_REDUCTION_UUID, "vessel_fixed_speed_reduction",
                        YearningVesselConfig.SPEED_MULTIPLIER, AttributeModifier.Operation.MULTIPLY_TOTAL));
        // Attack speed uses the same operation, with its own config multiplier and UUID.
        attributes.put(Attributes.f_22283_,
                new AttributeModifier(ATTACK_SPEED_REDUCTION_UUID, "vessel_fixed_attack_speed_reduction",
                        YearningVesselConfig.ATTACK_SPEED_MULTIPLIER, AttributeModifier.Operation.MULTIPLY_TOTAL));
        return attributes;
    }

    /**
     * Delegates to getFixedAttributeModifiers, so onEquip and onUnequip build identical modifier
     * sets.
     */
    private Multimap<Attribute, AttributeModifier> createAttributeMap(Player player, ItemStack stack) {
        return getFixedAttributeModifiers();
    }

    // ==================== 物品名称 ====================

    /** 始终显示附魔光效 */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /** 名称带艺术样式前缀，按客户端语言选择中英文 */
    @Override
    public Component m_7626_(ItemStack stack) {
        // DistExecutor.unsafeCallWhenOn yields null off the client, and Boolean.TRUE.equals turns
        // that into false, so the English name is used there.
        boolean zh = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(
                Dist.CLIENT, () -> ClientTooltipHelper::isChineseLanguage));
        // The style marker is joined into the same literal string as the name rather than added as
        // a separate component.
        return Component.m_237113_(art("icy_lib:yearning_vessel") + (zh ? "渴求之器具的契约" : "Contract of the Yearning Vessel"));
    }

    // ==================== 详细 Tooltip ====================

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                              List<Component> tooltip, TooltipFlag flag) {
        // Depth is read once and passed to whichever tooltip mode runs, so all lines of one
        // tooltip show the same value.
        int depth = VesselDepthManager.getTotalDepth(stack);

        // Each key flag is computed the same way as the language flag, so off the client both
        // default to false and the default tooltip is shown.
        boolean shift = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(
                Dist.CLIENT, () -> ClientTooltipHelper::hasShiftDown));
        boolean ctrl = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(
                Dist.CLIENT, () -> ClientTooltipHelper::hasControlDown));
        boolean zh = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(
                Dist.CLIENT, () -> ClientTooltipHelper::isChineseLanguage));

        // --- 标题 ---
        tooltip.add(Component.m_237113_(""));
        // The title sits between two blank lines, and its purple brackets are separate components
        // around the bold styled name.
        tooltip.add(Component.m_237113_("『 ").m_130940_(ChatFormatting.DARK_PURPLE)
                .m_7220_(artText(zh ? "渴求之器具的契约" : "Contract of the Yearning Vessel", "icy_lib:yearning_vessel", ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" 』").m_130940_(ChatFormatting.DARK_PURPLE)));
        tooltip.add(Component.m_237113_(""));

        // Ctrl is checked first, so holding both keys shows the lore rather than the details.
        if (ctrl) {
            // ===== CTRL: 传说文本 + 深度 =====
            appendCtrlTooltip(tooltip, depth, zh);
        } else if (shift) {
            // ===== SHIFT: 当前详细属性 =====
            appendShiftTooltip(tooltip, depth, stack, level, zh);
        } else {
            // ===== 默认: 诗意描述 =====
            appendDefaultTooltip(tooltip, depth, zh);
        }
    }

    /**
     * 默认 tooltip：索取与馈赠的诗意描述及当前深度，每句一行人工折行。
     */
    private void appendDefaultTooltip(List<Component> tooltip, int depth, boolean zh) {
        // Both the Price and the Gift sections start with a bold heading and a blank line before
        // their entries.
        tooltip.add(artText(zh ? "── 索取 ──" : "── Price ──", "icy_lib:crimson_gold", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        // Both language branches add fourteen lines here, so the tooltip height is the same in
        // either language.
        if (zh) {
            tooltip.add(Component.m_237113_(art("icy_lib:crimson_gold") + "索取1{{/}} " + art("icy_lib:hunger_gradient") + "祂的欲壑永难填满，随你与祂的羁绊层层加深，"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       对随身供品的苛求便愈发凛冽。"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "倘若供物有所缺失，祂的饥渴便会啃噬你的血肉，"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       生命会在这份渴求之下不断流逝。"));
            tooltip.add(Component.m_237113_(art("icy_lib:crimson_gold") + "索取2{{/}} " + art("icy_lib:hunger_gradient") + "金属落入你手中之时，便要面对祂无形的掠夺。"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       羁绊尚浅时，崭新矿材在劫难逃，唯羁绊日深方有侥幸，"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       或是沦为餍足祂的食饵，或是算作祂收下的馈赠。"));
            tooltip.add(Component.m_237113_(art("icy_lib:crimson_gold") + "索取3{{/}} " + art("icy_lib:hunger_gradient") + "契约的重负拖拽你的躯体，你的脚步、挥舞刀锋的手腕，"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       一并深陷粘稠的金属泥沼。"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "行动变得迟缓，挥斩变得滞涩，世间历练沉淀的经验，"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       也将大幅从你身上剥离。"));
            tooltip.add(Component.m_237113_(art("icy_lib:crimson_gold") + "索取4{{/}} " + art("icy_lib:hunger_gradient") + "凡俗烟火的吃食，再也无法慰藉你的味蕾。"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       寻常谷物肉食在唇间如同嚼蜡，饱腹与滋养的恩惠，"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       随契约深度增长，一点点从你身上消散。"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:crimson_gold") + "Price 1{{/}} " + art("icy_lib:hunger_gradient") + "His desire can never be sated; as your bond with Him deepens layer by layer,"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       His demands for carried offerings grow ever harsher."));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "Should offerings be lacking, His hunger will gnaw at your flesh and blood,"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       and life will steadily drain away beneath this yearning."));
            tooltip.add(Component.m_237113_(art("icy_lib:crimson_gold") + "Price 2{{/}} " + art("icy_lib:hunger_gradient") + "When metal falls into your hands, you must face His invisible plunder."));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       When the bond is shallow, fresh ore cannot escape; only as it deepens is there reprieve,"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       either becoming bait to sate Him, or counted as a gift He accepts."));
            tooltip.add(Component.m_237113_(art("icy_lib:crimson_gold") + "Price 3{{/}} " + art("icy_lib:hunger_gradient") + "The contract's burden drags at your body; your steps, the wrist that swings your blade,"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       all sink into a viscous metallic mire."));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "Movement grows sluggish, strikes become heavy, and the experience forged by worldly trials,"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       will also be stripped from you in great measure."));
            tooltip.add(Component.m_237113_(art("icy_lib:crimson_gold") + "Price 4{{/}} " + art("icy_lib:hunger_gradient") + "Mortal food can no longer comfort your palate."));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       Common grain and meat taste like wax upon your lips; the boons of fullness and nourishment,"));
            tooltip.add(Component.m_237113_(art("icy_lib:hunger_gradient") + "       fade from you bit by bit as contract depth grows."));
        }
        // The blank line separates the last Price entry from the Gift heading.
        tooltip.add(Component.m_237113_(""));
        tooltip.add(artText(zh ? "── 馈赠 ──" : "── Gift ──", "icy_lib:azure_gold", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        // As in the Price section, each Gift language branch adds fourteen lines, each starting
        // with the same azure marker.
        if (zh) {
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "馈赠1{{/}} 当足量金属随你身侧同行，每一块矿锭都在为你放声歌唱。"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       金属的韵律流淌入你的血脉，不同的矿材，"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       各自倾泻属于自身的磅礴加成。"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "馈赠2{{/}} 虚境超主的名望笼罩于你，商贾见你便心生敬畏，"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       主动收敛心底贪婪的欲念。"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       与村民、流浪商人交易之时，便能享有让利折扣，"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       免去不少贵金属的消耗。"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "馈赠3{{/}} 命运的垂幸化作你手中锋刃的力量，你身上萦绕的幸运，"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       尽数转为杀伐的威势。"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       万千机遇，皆化作斩破阻碍的伤害。"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "馈赠4{{/}} 钢铁与矿金亦可化为口腹之食，在祂的恩赐之下，"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       你得以吞咽金属。"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       不受凡俗食物的桎梏，各类金属入喉，"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       各自绽放独属于自身的奇异效能。"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "Gift 1{{/}} When sufficient metals travel by your side, every ingot sings aloud for you."));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       The rhythm of metal flows into your veins; different ores,"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       each pour forth their own mighty bonuses."));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "Gift 2{{/}} The renown of the void-realm Overlord shrouds you; merchants feel awe at your sight,"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       and willingly rein in their greedy desires."));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       When trading with villagers and wandering traders, you enjoy discounts,"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       sparing no small amount of precious metal."));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "Gift 3{{/}} Fortune's favor becomes the power of the blade in your hand; the luck that lingers about you,"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       all turns into martial might."));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       Myriad chances become the damage that cuts through obstacles."));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "Gift 4{{/}} Steel and ore can also become food for the belly; beneath His grace,"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       you are able to swallow metal."));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       Unbound by mortal food, various metals pass your throat,"));
            tooltip.add(Component.m_237113_(art("icy_lib:azure_gold") + "       each blooming with its own singular wondrous effect."));
        }
        // The depth line that follows prints depth against a literal 100 and does not clamp the
        // value.
        tooltip.add(Component.m_237113_(""));

        // 当前深度
        tooltip.add(artText(zh ? "◆ 契约深度：" : "◆ Contract Depth: ", "icy_lib:yearning_vessel", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(depth + " / 100").m_130940_(ChatFormatting.LIGHT_PURPLE)));
        // The blank line separates the depth line from the closing hint about the Shift and Ctrl
        // keys.
        tooltip.add(Component.m_237113_(""));

        // 快捷键提示
        tooltip.add(Component.m_237113_((zh ? "按住 " : "Hold ") + art("icy_lib:golden_flow") + "Shift{{/}}"
                + (zh ? " 查看详细效果  |  按住 " : " for details  |  Hold ") + art("icy_lib:crystal_pulse") + "Ctrl{{/}}"
                + (zh ? " 查看传说" : " for lore"))
                .m_130940_(ChatFormatting.GRAY));
    }

    /**
     * SHIFT 详细 tooltip：四项索取与馈赠的具体数值（取自配置）、深度及献祭进度。
     */
    private void appendShiftTooltip(List<Component> tooltip, int depth, ItemStack stack,
                                    @Nullable Level level, boolean zh) {
        // The tooltip shows the factor that remains after the MULTIPLY_TOTAL modifier, 1 +
        // multiplier, rather than the raw config value.
        double speedKeep = 1.0 + YearningVesselConfig.SPEED_MULTIPLIER;
        double atkSpeedKeep = 1.0 + YearningVesselConfig.ATTACK_SPEED_MULTIPLIER;
        // XP is shown as a reduction. For example, an XP_MULTIPLIER of 0.25 rounds to 25 and
        // prints as "-75%".
        int xpPct = (int) Math.round(YearningVesselConfig.XP_MULTIPLIER * 100.0);
        int neutralDepth = YearningVesselConfig.FOOD_NEUTRAL_DEPTH;
        int offeringCost = YearningVesselConfig.OFFERING_COST;
        double luckBase = YearningVesselConfig.LUCK_MULTIPLIER_BASE;
        double luckPerDepth = YearningVesselConfig.LUCK_MULTIPLIER_PER_DEPTH;

        // 索取/馈赠标签
        String p1 = zh ? "索取1" : "Price 1", p2 = zh ? "索取2" : "Price 2", p3 = zh ? "索取3" : "Price 3", p4 = zh ? "索取4" : "Price 4";
        String g1 = zh ? "馈赠1" : "Gift 1", g2 = zh ? "馈赠2" : "Gift 2", g3 = zh ? "馈赠3" : "Gift 3", g4 = zh ? "馈赠4" : "Gift 4";

        // The damage ratio is formatted as a percentage with fmtPct, and the minimum is formatted
        // with fmtNum, so a whole-number minimum prints without a decimal point.
        tooltip.add(Component.m_237113_("§c" + p1 + " §f" + (zh ? "按契约深度要求随身供品，缺失则每秒扣" : "Requires carried offerings by contract depth; if missing, lose ")
                + fmtPct(YearningVesselConfig.TRIBUTE_DAMAGE_RATIO) + (zh ? "当前生命(最少" : " current HP per second (min ") + fmtNum(YearningVesselConfig.TRIBUTE_DAMAGE_MIN) + (zh ? "点，可致死)" : ", lethal)"))
                .m_130940_(ChatFormatting.DARK_RED));
        // Tier labels read the list as sorted by ascending minDepth. For minimums 0, 30 and 60,
        // the lines read "depth <30", "depth <60" and "depth ≥60". An empty list adds no tier
        // lines.
        List<YearningVesselConfig.TributeTier> tributes = YearningVesselConfig.TRIBUTES;
        for (int i = 0; i < tributes.size(); i++) {
            YearningVesselConfig.TributeTier t = tributes.get(i);
            String range;
            if (i + 1 < tributes.size()) {
                range = (zh ? "深度<" : "depth <") + tributes.get(i + 1).minDepth() + (zh ? "：" : ": ") + t.label();
            } else {
                range = (zh ? "深度≥" : "depth ≥") + t.minDepth() + (zh ? "：" : ": ") + t.label();
            }
            tooltip.add(Component.m_237113_("§c      §7" + range).m_130940_(ChatFormatting.DARK_RED));
        }
        // Re-reads total depth from the stack, the same source that m_7373_ used for the depth
        // parameter.
        int vesselDevourDepth = VesselDepthManager.getTotalDepth(stack);
        double vesselDevourBase = YearningVesselConfig.DEVOUR_BASE_CHANCE;
        // The chance falls by one percentage point per depth and is floored at zero. With a base
        // of 0.5 and depth 20, the chance is 0.3, shown as "30%". From depth 50 onward it is 0,
        // and the round(base × 100) figure printed below is that same 50.
        double vesselDevourChance = Math.max(0.0, vesselDevourBase - vesselDevourDepth * 0.01);
        tooltip.add(Component.m_237113_("§c" + p2 + " §f" + (zh ? "新获金属" : "Newly obtained metal ") + fmtPct(vesselDevourChance) + (zh ? "概率被吞噬（概率=max(0，" : " chance devoured (chance = max(0, ")
                + fmtPct(vesselDevourBase) + (zh ? "−契约深度×1%)，深度"
                        : "−contract depth×1%), after depth ") + (int) Math.round(vesselDevourBase * 100.0) + (zh ? "后不再吞噬；每个金属栈仅判定一次）"
                                : " no longer devoured; once per metal stack)"))
                .m_130940_(ChatFormatting.DARK_RED));
        // Speed factors are formatted with trim2, so 0.7 prints as "0.7" and 1.0 prints as "1".
        tooltip.add(Component.m_237113_("§c" + p3 + " §f" + (zh ? "移速×" : "Move speed ×") + trim2(speedKeep) + (zh ? "、攻速×" : ", atk speed ×") + trim2(atkSpeedKeep)
                + (zh ? "，获取经验-" : ", XP gain -") + (100 - xpPct) + "%"
                + (zh ? "，幸运×(" : ", luck ×(") + trim2(luckBase) + "+" + trim2(luckPerDepth) + (zh ? "×契约深度)(独立乘区)" : "×contract depth)(independent mult)"))
                .m_130940_(ChatFormatting.DARK_RED));
        // The threshold shown on both sides of the food rule is FOOD_NEUTRAL_DEPTH; this line only
        // describes the rule.
        tooltip.add(Component.m_237113_("§c" + p4 + " §f" + (zh ? "正常食物收益：深度≤" : "Normal food: depth ≤") + neutralDepth + (zh ? "饥饿/饱和度减半(向下取整)；深度>" : " hunger/saturation halved (floor); depth >") + neutralDepth + (zh ? "无任何收益" : " no benefit"))
                .m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_("§a" + g1 + " §f" + (zh ? "携带金属达一组(64)触发对应加成（详见各金属物品提示，同金属可叠加，需要先献祭）" : "Carry a stack (64) of metal to trigger its bonus (see each metal's tooltip; same metal stacks, must offer first)"))
                .m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.m_237113_("§a" + g2 + " §f" + (zh ? "村民/流浪商人交易" : "Villager/wandering trader trade ") + fmtPct(YearningVesselConfig.TRADE_DISCOUNT) + (zh ? "折扣" : " discount"))
                .m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.m_237113_("§a" + g3 + " §f" + (zh ? "全伤害+幸运值×" : "All damage + luck ×") + fmtPct(YearningVesselConfig.LUCK_DAMAGE_RATIO))
                .m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.m_237113_("§a" + g4 + " §f" + (zh ? "金属可食用（右键，不受索取4影响，效果因金属而异）" : "Metals are edible (right-click, unaffected by Price 4, effects vary by metal)"))
                .m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.m_237113_(""));

        // 进度行
        int metalDepth = VesselDepthManager.getMetalDepth(stack);
        // The maximum shown is three times the size of ALL_METALS; for eight metals that is 24. It
        // is printed beside getMetalDepth as progress.
        int totalMax = VesselDepthManager.ALL_METALS.size() * 3;

        // 深度行
        MutableComponent depthComp = Component.m_237113_(zh ? "◆ 深度：" : "◆ Depth: ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(depth + "/100").m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_((zh ? "  金属献祭:" : "  Metal offer:") + metalDepth + "/" + totalMax)
                        .m_130940_(ChatFormatting.GRAY));
        tooltip.add(depthComp);

        // 已献祭金属列表
        List<String> offered = VesselDepthManager.getOfferedMetals(stack);
        // The cost shown is OFFERING_COST from config, the number of items this line tells the
        // player to hold.
        StringBuilder offerSB = new StringBuilder(zh ? "  献祭方式：持" : "  Offer: hold ").append(offeringCost).append(zh ? "个金属右键（限一次/金属，每种+1深度）  已献：" : " metal right-click (once/metal, +1 depth each)  Offered: ");
        // Iterates METALS in config order. A metal counts as offered when its registry name is in
        // the stack's offered list, and it is then wrapped in §m and §r so that only its short
        // name is struck through.
        for (YearningVesselConfig.MetalDef metal : YearningVesselConfig.METALS) {
            String regName = metal.name();
            boolean done = offered.contains(regName);
            String name = YearningVesselConfig.getShortName(regName);
            offerSB.append(done ? "§m" : "").append(name).append(done ? "§r" : "").append(" ");
        }
        // The whole list is a single literal component, so the inline § codes carry the per-metal
        // strikethrough inside the gray line.
        tooltip.add(Component.m_237113_(offerSB.toString()).m_130940_(ChatFormatting.GRAY));
        // The blank line separates the offering list from the notice about per-metal carry
        // bonuses.
        tooltip.add(Component.m_237113_(""));

        // 金属携带加成请查看各金属物品提示
        tooltip.add(Component.m_237113_(zh ? "★ 金属携带加成详见各金属物品的悬停提示 ★" : "★ See each metal item's tooltip for carry bonuses ★")
                .m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));

        // Unlike the default mode, this key hint is built from separate colored components instead
        // of inline style markers.
        tooltip.add(Component.m_237113_(zh ? "按住 " : "Hold ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("Ctrl").m_130940_(ChatFormatting.LIGHT_PURPLE))
                .m_7220_(Component.m_237113_(zh ? " 查看传说" : " for lore").m_130940_(ChatFormatting.GRAY)));
    }

    /** 比率 → 百分比字符串（如 0.2 → "20%"）。 */
    private static String fmtPct(double ratio) {
        // Scales the ratio to percent and formats it with trim2. For example, 0.125 becomes 12.5,
        // then "12.5%".
        return trim2(ratio * 100.0) + "%";
    }

    /** 数值去尾零：整数不带小数，否则保留两位小数，如 2.0 → "2"，0.8 → "0.8"。 */
    private static String trim2(double v) {
        // Whole values, tested with rint, are cast to long so no ".0" appears. Other values are
        // rounded to two decimals, so 0.456 becomes 45.6, then 46, then "0.46".
        if (v == Math.rint(v)) return String.valueOf((long) v);
        return String.valueOf(Math.round(v * 100.0) / 100.0);
    }

    /** 有限整数值去掉小数部分，其余原样输出。 */
    private static String fmtNum(double v) {
        // Infinity is excluded because floor(∞) equals ∞ and the long cast would not show it. NaN
        // fails the equality test and prints as "NaN". For example, 1.5 stays "1.5".
        return v == Math.floor(v) && !Double.isInfinite(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /**
     * Prints the lore in the chosen language, then the current depth as a bare number with no
     * "/100", then a hint to hold Shift.
     */
    private void appendCtrlTooltip(List<Component> tooltip, int depth, boolean zh) {
        tooltip.add(artText(zh ? "◆渴求之器具的传说◆" : "◆Lore of the Yearning Vessel◆", "icy_lib:holy_radiance", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        if (zh) {
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "自虚境的幽邃深处，诞生了以金属为血肉的超主 —— 渴求之器具。"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "当世间第一缕矿光自地底岩层之中被掘出，第一块金属挣脱岩石囚笼，"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "祂便自亘古沉睡之中睁开巨眼。"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "铁的嗡鸣、金的沉响、铜的低吟，寰宇间每一类金属震颤的声响，"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "皆是祂脉搏跳动的回音。"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "祂永怀无尽的渴求，无休止地吞噬、熔铸，将世间万千金属，"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "尽数化为自身存在的一部分。"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "凡者若向祂俯首缔约，以璀璨矿材作为献祭，"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "便得以借取祂根植于金属本源的权能。"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "可这份馈赠从非无偿，祂的欲念会化作枷锁加诸其身，"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "代价随契约羁绊愈发深重，唯有不断敬献金属，方能维系这份力量。"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "From the abyssal depths of the void realm was born an Overlord with metal for flesh and blood—the Yearning Vessel."));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "When the world's first glimmer of ore was dug from the subterranean strata, the first metal broke free from its rocky cage,"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "He opened His colossal eyes from ageless slumber."));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "The hum of iron, the solemn ring of gold, the low murmur of copper—every resonant sound of metal in the universe,"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "is the echo of His beating pulse."));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "He harbors endless yearning, ceaselessly devouring and forging, turning all the world's metals,"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "wholly into part of His own existence."));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "Should mortals bow and covenant with Him, offering brilliant ores as sacrifice,"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "they may borrow the authority rooted in the origin of metal."));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "But this gift is never free; His desires become shackles laid upon the bearer,"));
            tooltip.add(Component.m_237113_(art("icy_lib:holy_radiance") + "the price grows heavier as the contract's bond deepens—only by endlessly offering metal can this power be sustained."));
        }
        tooltip.add(Component.m_237113_(""));
        tooltip.add(artText(zh ? "金属不灭，渴求不息。" : "Metal never perishes; yearning never ceases.", "icy_lib:golden_flow", ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(artText(zh ? "◆ 当前契约深度：" : "◆ Current Contract Depth: ", "icy_lib:yearning_vessel", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_("" + depth).m_130940_(ChatFormatting.LIGHT_PURPLE)));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_((zh ? "按住 " : "Hold ") + art("icy_lib:golden_flow") + "Shift{{/}}" + (zh ? " 查看详细效果" : " for details")).m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Returns only the "{{id}}" marker, which callers join in front of text inside one literal
     * string.
     */
    private static String art(String styleId) {
        return "{{" + styleId + "}}";
    }

    /**
     * Puts the marker and the text into one literal and applies the given ChatFormatting to the
     * whole component, which callers may extend with m_7220_.
     */
    private static MutableComponent artText(String text, String styleId, ChatFormatting format) {
        return Component.m_237113_("{{" + styleId + "}}" + text).m_130940_(format);
    }

    /**
     * Lets a metal item report its registry id and how much depth offering it adds, and whether
     * offering it uses up the item.
     */
    public interface IMetalAssociation {
        /** @return 金属物品的注册名 */
        String getRegistryId();
        int getOfferingDepth();
        /**
         * Defaults to true; an implementer must override it to keep the item when it is offered.
         */
        default boolean consumeOnOffer() { return true; }
    }
}
