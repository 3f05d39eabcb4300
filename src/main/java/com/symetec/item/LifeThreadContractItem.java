/*
 * Defines a Curios-worn contract item that trades away some of a player's stats for bonuses, and
 * draws a tooltip with several modes. While the item is worn, every curio tick builds a fresh
 * modifier map and applies it to the player. The map scales max health, armor and toughness by
 * configured MULTIPLY_TOTAL factors and adds defense in proportion to current max health. Each
 * tick also asks FoodBonusManager to recompute food bonuses, and unequipping removes the same
 * modifiers and all food bonuses. The tooltip takes the total depth from ContractDepthManager,
 * then shows lore (Ctrl), numeric details (Shift) or the default price/gift text, in Chinese or
 * English according to the client language.
 */
package com.symetec.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.symetec.config.LifeThreadConfig;
import com.symetec.event.LifeThreadEventHandler;
import com.symetec.util.ClientTooltipHelper;
import com.symetec.util.ContractDepthManager;
import com.symetec.util.FoodBonusManager;
import com.icylib.api.MultiplyMigrationProtection;
import com.icylib.init.ModAttributes;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;

public class LifeThreadContractItem extends Item {

    /**
     * Fixed UUID for the max-health modifier. The same value is registered with
     * MultiplyMigrationProtection below and reused in every map createAttributeMap builds, so the
     * modifiers added on tick and removed on unequip match up.
     */
    private static final UUID HEALTH_REDUCTION_UUID = UUID.fromString("b1c2d3e4-f5a6-7b8c-9d0e-1f2a3b4c5d6e");
    /**
     * The armor and toughness UUIDs stay fixed across calls, so each tick's map lands on the same
     * modifier identities instead of adding another copy every tick.
     */
    private static final UUID ARMOR_ZERO_UUID = UUID.fromString("b3c4d5e6-f7a8-9c0d-1e2f-3a4b5c6d7e8f");
    private static final UUID TOUGHNESS_ZERO_UUID = UUID.fromString("b4c5d6e7-f8a9-0d1e-2f3a-4b5c6d7e8f9a");

    static {
        // Runs once, when the class is loaded. Java runs static initializers in text order, so
        // HEALTH_REDUCTION_UUID must stay declared above this block; a field declared below it
        // would still be null here.
        MultiplyMigrationProtection.registerProtectedUuid(HEALTH_REDUCTION_UUID);
        // Names vanilla max_health as a target attribute. The predicate is true for a player only
        // while LifeThreadEventHandler.findContractItem returns a stack that fails the m_41619_
        // empty check, that is, while a contract is found.
        MultiplyMigrationProtection.registerTargetAttribute(
                "minecraft:generic.max_health",
                player -> !LifeThreadEventHandler.findContractItem(player).m_41619_());
    }

    /**
     * Declared after the static block, which is fine because only createAttributeMap reads it, and
     * that happens after class initialization.
     */
    private static final UUID DEFENSE_BONUS_UUID = UUID.fromString("d3e4f5a6-b7c8-9012-cdef-123456789012");

    public LifeThreadContractItem(Properties properties) {
        super(properties);
    }

    /**
     * Builds the item name as a literal with a style marker in front. The language lookup only
     * runs on the client. On a dedicated server unsafeCallWhenOn yields null,
     * Boolean.TRUE.equals(null) is false, and the English name is used.
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        boolean zh = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> ClientTooltipHelper::isChineseLanguage));
        return Component.m_237113_(art("icy_lib:life_thread") +
                (zh ? "生命之织缕的契约" : "Contract of the Life Thread"));
    }

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // The anonymous ICurio captures this exact stack, so getStack and createAttributeMap
        // always refer to the stack the provider was made for.
        return CuriosApi.createCurioProvider(new ICurio() {
            @Override
            public ItemStack getStack() {
                return stack;
            }

            @Override
            public boolean canEquip(SlotContext slotContext) {
                // Any slot context is accepted, whether the item is equipped by hand or from use.
                return true;
            }

            @Override
            public boolean canEquipFromUse(SlotContext slotContext) {
                return true;
            }

            @Override
            public boolean canUnequip(SlotContext slotContext) {
                // A Player may remove the contract only when player.m_7500_() is true. Entities
                // that are not players are never blocked.
                if (slotContext.entity() instanceof Player player) {
                    return player.m_7500_();
                }
                return true;
            }

            @Override
            public void curioTick(SlotContext context) {
                if (context.entity() instanceof Player player) {
                    // Does nothing once the player fails any of these life checks, including
                    // health at or below zero, so no modifiers or food bonuses are reapplied
                    // during death.
                    if (player.m_21224_() || !player.m_6084_() || player.m_21223_() <= 0)
                        return;
                    // Rebuilding the map every tick keeps the defense bonus in step with max
                    // health, which changes as food bonuses accrue. Attributes are applied before
                    // FoodBonusManager runs, in that order, each tick.
                    player.m_21204_().m_22178_(createAttributeMap(player, stack));
                    // 每tick重新计算食物血量加成并应用
                    FoodBonusManager.recalculateAndApply(player, stack);
                }
            }

            @Override
            public void onUnequip(SlotContext context, ItemStack newStack) {
                if (context.entity() instanceof Player player) {
                    // Removal builds a new map rather than keeping the applied one; it relies on
                    // the fixed UUIDs to match the modifiers that were added on earlier ticks.
                    player.m_21204_().m_22161_(createAttributeMap(player, stack));
                    // 脱下时移除所有食物血量加成
                    FoodBonusManager.removeAllBonuses(player);
                }
            }

            @Override
            public void onEquip(SlotContext slotContext, ItemStack prevStack) {
                if (slotContext.entity() instanceof Player player) {
                    // Equip only notifies LifeThreadEventHandler. Attribute modifiers first appear
                    // on the next curioTick, not here.
                    LifeThreadEventHandler.onCurioEquip(player);
                }
            }
        });
    }

    /**
     * Returns a new map on each call. With MULTIPLY_TOTAL, an amount of -0.5 multiplies the final
     * value by 0.5, so 40 max health becomes 20, and an amount of -1.0 brings armor or toughness
     * down to 0.
     */
    private Multimap<Attribute, AttributeModifier> createAttributeMap(Player player, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> attributes = HashMultimap.create();

        attributes.put(Attributes.f_22276_,
                new AttributeModifier(
                        HEALTH_REDUCTION_UUID,
                        "life_thread_health_reduction",
                        LifeThreadConfig.LT_HEALTH_MULTIPLIER,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));

        attributes.put(Attributes.f_22284_,
                new AttributeModifier(
                        ARMOR_ZERO_UUID,
                        "life_thread_armor_zero",
                        LifeThreadConfig.LT_ARMOR_MULTIPLIER,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));

        attributes.put(Attributes.f_22285_,
                new AttributeModifier(
                        TOUGHNESS_ZERO_UUID,
                        "life_thread_toughness_zero",
                        LifeThreadConfig.LT_ARMOR_TOUGHNESS_MULT,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));

        // 防御力加成 — 基于最大生命值
        if (ModAttributes.DEFENSE.get() != null) {
            // Reads the player's max health as it stands now, which already includes the modifiers
            // and food bonuses applied on earlier ticks. For example, 30 max health with
            // LT_DEFENSE_PER_HP at 0.5 gives a defense addition of 15.
            double maxHealth = player.m_21233_();
            double defenseBonus = maxHealth * LifeThreadConfig.LT_DEFENSE_PER_HP;
            // A zero or negative result, for instance when LT_DEFENSE_PER_HP is 0, leaves out the
            // defense modifier entirely.
            if (defenseBonus > 0) {
                attributes.put(ModAttributes.DEFENSE.get(),
                        new AttributeModifier(
                                DEFENSE_BONUS_UUID,
                                "life_thread_defense_bonus",
                                defenseBonus,
                                AttributeModifier.Operation.ADDITION));
            }
        }

        return attributes;
    }

    /** 渐变效果标签 */
    private static String art(String styleId) {
        // "icy_lib:jade_pulse" becomes "{{icy_lib:jade_pulse}}". Text in this class closes such a
        // span with a literal "{{/}}".
        return "{{" + styleId + "}}";
    }

    /** 渐变效果文本 */
    private static MutableComponent artText(String text, String styleId, ChatFormatting format) {
        // Prefixes the marker from art to the text and applies one ChatFormatting style to the
        // whole literal.
        return Component.m_237113_(art(styleId) + text).m_130940_(format);
    }

    // 全角引号标题 + 渐变
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The depth is computed once and passed to whichever tooltip branch runs.
        int depth = ContractDepthManager.getTotalDepth(stack);
        // All three key and language flags come from ClientTooltipHelper on the client only.
        // Anywhere else each one resolves to false, giving the default tooltip in English.
        boolean shift = Boolean.TRUE
                .equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::hasShiftDown));
        boolean ctrl = Boolean.TRUE
                .equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::hasControlDown));
        boolean zh = Boolean.TRUE
                .equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::isChineseLanguage));

        // 标题：深绿引号 + 渐变文字
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("『 ").m_130940_(ChatFormatting.DARK_GREEN)
                .m_7220_(artText(
                        zh ? "生命之织缕的契约" : "Contract of the Life Thread",
                        "icy_lib:life_thread", ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" 』").m_130940_(ChatFormatting.DARK_GREEN)));
        tooltip.add(Component.m_237113_(""));

        // Ctrl is tested before Shift, so holding both keys shows the lore view.
        if (ctrl) {
            appendCtrlTooltip(tooltip, depth, zh);
        } else if (shift) {
            appendShiftTooltip(tooltip, depth, stack, zh);
        } else {
            appendDefaultTooltip(tooltip, depth, zh);
        }
    }

    // 默认(无按键)提示 — ── 标识线 + 渐变色
    private void appendDefaultTooltip(List<Component> tooltip, int depth, boolean zh) {
        // The default view is fixed text except for the eat threshold and the depth, in the same
        // order for both languages: a Price section, then a Gift section.
        tooltip.add(artText(zh ? "── 索取 ──" : "── Price ──", "icy_lib:jade_pulse", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        if (zh) {
            // 索取1：
            tooltip.add(Component.m_237113_(art("icy_lib:jade_pulse") + "索取1{{/}} "
                    + art("icy_lib:price_gradient") + "你将自身本源生命的一部分献祭于织缕，固有生命禀赋就此折损。"));
            tooltip.add(Component.m_237113_(art("icy_lib:price_gradient") + "       其余世间增益，尽数归入命运流转的乘算洪流，不再独为你庇佑。"));
            // 索取2：
            tooltip.add(Component.m_237113_(art("icy_lib:jade_pulse") + "索取2{{/}} "
                    + art("icy_lib:price_gradient") + "向超主上交你与生俱来的杀伐锋芒，挥击的力量被丝缕敛去。"));
            tooltip.add(Component.m_237113_(art("icy_lib:price_gradient") + "       万类伤害的潜能消弭一分，战斗的锐志于此悄然收敛。"));
            // 索取3：
            tooltip.add(Component.m_237113_(art("icy_lib:jade_pulse") + "索取3{{/}} "
                    + art("icy_lib:price_gradient") + "凡俗铠甲的庇护被契约彻底焚毁，护甲与韧性归于虚无。"));
            tooltip.add(Component.m_237113_(art("icy_lib:price_gradient") + "       再无金属坚盾隔挡伤痛，肉身将直面世间一切凛冽创伤。"));
            // 索取4：
            tooltip.add(Component.m_237113_(art("icy_lib:jade_pulse") + "索取4{{/}} "
                    + art("icy_lib:price_gradient") + "饥馑的诅咒由织缕降下，空乏的腹饿足以夺尽性命。"));
            tooltip.add(Component.m_237113_(art("icy_lib:price_gradient") + "       饱腹的安适、滋养身体的福泽，自此与你隔绝，再难触碰。"));
            // 索取5：
            tooltip.add(Component.m_237113_(art("icy_lib:jade_pulse") + "索取5{{/}} "
                    + art("icy_lib:price_gradient") + "陌生食味的印记难以镌刻进你的生命，世间未曾品尝过的吃食，"));
            // The Chinese text spells the threshold as a numeral, for example 3 becomes 三; values
            // outside 1 to 99 stay as digits.
            tooltip.add(Component.m_237113_(art("icy_lib:price_gradient") + "       唯有"
                    + toChineseNum(LifeThreadConfig.LT_FOOD_EAT_THRESHOLD)
                    + "度入喉，方能被你的血肉牢牢铭记。"));
        } else {
            // 价格1
            tooltip.add(Component.m_237113_(art("icy_lib:jade_pulse") + "Price 1{{/}} "
                    + art("icy_lib:price_gradient")
                    + "You sacrifice part of your innate life to the Thread, and your inherent life endowment is thus diminished."));
            tooltip.add(Component.m_237113_(art("icy_lib:price_gradient")
                    + "       All other worldly bonuses merge into the multiplicative torrent of fate's flow, no longer shielding you alone."));
            // 价格2
            tooltip.add(Component.m_237113_(art("icy_lib:jade_pulse") + "Price 2{{/}} "
                    + art("icy_lib:price_gradient")
                    + "You surrender your inborn martial edge to the Overlord; the force of your strikes is reined in by silken threads."));
            tooltip.add(Component.m_237113_(art("icy_lib:price_gradient")
                    + "       The potential of all damage wanes by a fraction, your fighting edge quietly subdued here."));
            // 价格3
            tooltip.add(Component.m_237113_(art("icy_lib:jade_pulse") + "Price 3{{/}} "
                    + art("icy_lib:price_gradient")
                    + "The protection of mundane armor is utterly burned away by the contract; armor and toughness return to nothingness."));
            tooltip.add(Component.m_237113_(art("icy_lib:price_gradient")
                    + "       No longer do metal shields bar pain; your flesh shall face every piercing wound of the world directly."));
            // 价格4
            tooltip.add(Component.m_237113_(art("icy_lib:jade_pulse") + "Price 4{{/}} "
                    + art("icy_lib:price_gradient")
                    + "The curse of famine descends from the Thread; hollow hunger is enough to claim your life."));
            tooltip.add(Component.m_237113_(art("icy_lib:price_gradient")
                    + "       The comfort of fullness, the blessing of nourishing the body—henceforth severed from you, never again to be touched."));
            // 价格5
            tooltip.add(Component.m_237113_(art("icy_lib:jade_pulse") + "Price 5{{/}} "
                    + art("icy_lib:price_gradient")
                    + "The mark of unfamiliar flavors is hard to engrave into your life; foods never before tasted in the world,"));
            // The English text prints the threshold as plain digits.
            tooltip.add(Component.m_237113_(art("icy_lib:price_gradient") + "       must pass your throat "
                    + LifeThreadConfig.LT_FOOD_EAT_THRESHOLD
                    + " times before your flesh and blood firmly remember them."));
        }
        tooltip.add(Component.m_237113_(""));
        tooltip.add(artText(zh ? "── 馈赠 ──" : "── Gift ──", "icy_lib:nature_spring", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        if (zh) {
            // 馈赠1
            tooltip.add(Component.m_237113_(art("icy_lib:life_weave") + "馈赠1{{/}} "
                    + art("icy_lib:life_tide")
                    + "来自虚境超主的生机顺着契约丝缕缓缓流淌，朝朝暮暮，"));
            tooltip.add(Component.m_237113_(
                    art("icy_lib:life_tide") + "       生生不息的力量，持续修补你饱受磨砺的躯体。"));
            // 馈赠2
            tooltip.add(Component.m_237113_(art("icy_lib:life_weave") + "馈赠2{{/}} "
                    + art("icy_lib:life_tide")
                    + "你的杀伐之力与生命深度紧紧共生，躯体积攒下每一寸生机，"));
            tooltip.add(Component.m_237113_(art("icy_lib:life_tide") + "       皆会化作利刃的威势，令你的伤害随之节节升腾。"));
            // 馈赠3
            tooltip.add(Component.m_237113_(art("icy_lib:life_weave") + "馈赠3{{/}} "
                    + art("icy_lib:life_tide")
                    + "蓬勃的生命重量凝作无形壁垒，你所拥的每一点生命本源，"));
            tooltip.add(Component.m_237113_(art("icy_lib:life_tide") + "       都化为抵御苦痛的防御，护住你的躯壳。"));
            // 馈赠4
            tooltip.add(Component.m_237113_(art("icy_lib:life_weave") + "馈赠4{{/}} "
                    + art("icy_lib:life_tide")
                    + "织缕之丝时刻为你承纳袭来的伤害，瞬息之间便生成一层柔和屏障。"));
            tooltip.add(Component.m_237113_(art("icy_lib:life_tide") + "       防护之上限，系于你与祂缠联之线。"));
            // 馈赠5
            tooltip.add(Component.m_237113_(art("icy_lib:life_weave") + "馈赠5{{/}} "
                    + art("icy_lib:life_tide")
                    + "遍尝尘世百味，当全新的食物" + toChineseNum(LifeThreadConfig.LT_FOOD_EAT_THRESHOLD)
                    + "度咽下，便会滋养你的生命根源，"));
            tooltip.add(Component.m_237113_(art("icy_lib:life_tide")
                    + "       抬升你生命本身的上限，令你愈发接近生命之织缕的永恒。"));
        } else {
            // 馈赠1
            tooltip.add(Component.m_237113_(art("icy_lib:life_weave") + "Gift 1{{/}} "
                    + art("icy_lib:life_tide")
                    + "Vitality from the void-realm Overlord flows slowly along the contract's threads, day and night,"));
            tooltip.add(Component.m_237113_(
                    art("icy_lib:life_tide") + "       an endless force that continuously mends your battle-worn body."));
            // 馈赠2
            tooltip.add(Component.m_237113_(art("icy_lib:life_weave") + "Gift 2{{/}} "
                    + art("icy_lib:life_tide")
                    + "Your martial power grows symbiotically with life depth; every inch of vitality your frame accumulates,"));
            tooltip.add(Component.m_237113_(art("icy_lib:life_tide")
                    + "       becomes the might of your blade, making your damage rise step by step."));
            // 馈赠3
            tooltip.add(Component.m_237113_(art("icy_lib:life_weave") + "Gift 3{{/}} "
                    + art("icy_lib:life_tide")
                    + "Exuberant life weight condenses into an invisible barrier; every point of life essence you possess,"));
            tooltip.add(Component.m_237113_(
                    art("icy_lib:life_tide") + "       turns into defense against suffering, shielding your mortal shell."));
            // 馈赠4
            tooltip.add(Component.m_237113_(art("icy_lib:life_weave") + "Gift 4{{/}} "
                    + art("icy_lib:life_tide")
                    + "The Thread's strands ever absorb incoming damage for you, generating a soft barrier in an instant."));
            tooltip.add(Component.m_237113_(art("icy_lib:life_tide")
                    + "       The upper limit of protection is tied to the thread that binds you to Him."));
            // 馈赠5
            tooltip.add(Component.m_237113_(art("icy_lib:life_weave") + "Gift 5{{/}} "
                    + art("icy_lib:life_tide")
                    + "Taste all the flavors of the mortal world; when a brand-new food is swallowed "
                    + LifeThreadConfig.LT_FOOD_EAT_THRESHOLD + " times, it nourishes your life's root,"));
            tooltip.add(Component.m_237113_(art("icy_lib:life_tide")
                    + "       raising the upper limit of your life itself, bringing you ever closer to the eternity of the Life Thread."));
        }
        tooltip.add(Component.m_237113_(""));

        // 契约深度 + 渐变
        tooltip.add(artText(zh ? "◆ 契约深度：" : "◆ Contract Depth: ", "icy_lib:sunset_flow", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_("" + depth).m_130940_(ChatFormatting.AQUA)));
        tooltip.add(Component.m_237113_(""));
        // The hint offers both keys here, while the Ctrl and Shift views each mention only the
        // other key.
        tooltip.add(Component
                .m_237113_((zh ? "按住 " : "Hold ") + art("icy_lib:golden_flow") + "Shift{{/}}"
                        + (zh ? " 查看详细效果  |  按住 " : " for details  |  Hold ") + art("icy_lib:crystal_pulse")
                        + "Ctrl{{/}}" + (zh ? " 查看传说" : " for lore"))
                .m_130940_(ChatFormatting.GRAY));
    }

    // 按住 Ctrl — 渐变段落
    private void appendCtrlTooltip(List<Component> tooltip, int depth, boolean zh) {
        // The lore view is static text apart from the current depth, which is shown with a "缕" or
        // "threads" unit.
        tooltip.add(artText(zh ? "「生命之织缕的契约」" : "「Contract of the Life Thread」", "icy_lib:holy_radiance",
                ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        if (zh) {
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow")
                    + "自虚境深处诞生的超主 —— 生命之织缕，游离于世界成型之前的混沌虚无。"));
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow")
                    + "祂不掌雷霆，不执杀伐，唯以万千无形丝缕，缠缚寰宇之内一切生命之根。"));
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow")
                    + "大到亘古巨兽，小到微末草芥，生灵每一次破土生长，每一场涅槃蜕变，"));
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow") + "所有跳动的生机，皆化作供养祂的源源养分。"));
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow")
                    + "凡人与祂缔结盟约，便要以自身部分权能作为献祭，换取超主垂落的生命恩泽。"));
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow")
                    + "代价如桎梏枷锁烙入血肉，馈赠却重塑生命本源，令契约持有者的性命愈发坚韧不朽。"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow")
                    + "The Overlord born from the depths of the void—the Life Thread—drifts in the chaotic nothingness that existed before the world took shape."));
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow")
                    + "He wields no thunder, holds no blade; only with countless invisible threads does He bind the roots of all life within the universe."));
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow")
                    + "From ancient behemoths to tiny specks of grass, every time a living thing breaks through the soil, every nirvana and metamorphosis,"));
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow")
                    + "all pulsing vitality becomes the endless nourishment that feeds Him."));
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow")
                    + "When mortals forge a covenant with Him, they must sacrifice part of their own authority in exchange for the life grace the Overlord bestows."));
            tooltip.add(Component.m_237113_(art("icy_lib:emerald_glow")
                    + "The price is branded into flesh and blood like shackles, yet the gift reshapes life's origin, making the contract holder's life ever more enduring and immortal."));
        }
        tooltip.add(Component.m_237113_(""));
        tooltip.add(artText(zh ? "织缕无尽，生命不息。" : "The Thread is endless; life never ceases.", "icy_lib:aurora_flow",
                ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(artText(zh ? "◆ 当前契约深度：" : "◆ Current Contract Depth: ", "icy_lib:sunset_flow", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(depth + (zh ? " 缕" : " threads")).m_130940_(ChatFormatting.LIGHT_PURPLE)));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component
                .m_237113_((zh ? "按住 " : "Hold ") + art("icy_lib:golden_flow") + "Shift{{/}}"
                        + (zh ? " 查看详细效果" : " for details"))
                .m_130940_(ChatFormatting.GRAY));
    }

    // 按住 Shift — 数值详情
    private void appendShiftTooltip(List<Component> tooltip, int depth, ItemStack stack, boolean zh) {
        // Takes a snapshot of the config values once, so every line in this view uses the same
        // numbers.
        double healthMult = LifeThreadConfig.LT_HEALTH_MULTIPLIER;
        double damageMult = LifeThreadConfig.LT_DAMAGE_MULTIPLIER;
        double armorMult = LifeThreadConfig.LT_ARMOR_MULTIPLIER;
        double armorToughMult = LifeThreadConfig.LT_ARMOR_TOUGHNESS_MULT;
        int hungerAmp = LifeThreadConfig.LT_HUNGER_AMPLIFIER;
        double envAppend = LifeThreadConfig.LT_ENV_APPEND_RATIO;
        int eatThreshold = LifeThreadConfig.LT_FOOD_EAT_THRESHOLD;
        int healDivisor = LifeThreadConfig.LT_HEAL_DIVISOR;
        int healMin = LifeThreadConfig.LT_HEAL_MIN;
        double dmgBonusPerHp = LifeThreadConfig.LT_DAMAGE_BONUS_PER_HP;
        double dmgBonusPerDepth = LifeThreadConfig.LT_DAMAGE_BONUS_PER_DEPTH;
        double defensePerHp = LifeThreadConfig.LT_DEFENSE_PER_HP;
        double absorptionPerTick = LifeThreadConfig.LT_ABSORPTION_PER_TICK;
        double foodHealthBonus = LifeThreadConfig.LT_FOOD_HEALTH_BONUS;

        // The labels match those in the default view, so the numeric lines line up with the prose
        // entries.
        String p1 = zh ? "索取1" : "Price 1";
        String p2 = zh ? "索取2" : "Price 2";
        String p3 = zh ? "索取3" : "Price 3";
        String p4 = zh ? "索取4" : "Price 4";
        String p5 = zh ? "索取5" : "Price 5";
        String g1 = zh ? "馈赠1" : "Gift 1";
        String g2 = zh ? "馈赠2" : "Gift 2";
        String g3 = zh ? "馈赠3" : "Gift 3";
        String g4 = zh ? "馈赠4" : "Gift 4";
        String g5 = zh ? "馈赠5" : "Gift 5";

        // Shows 1.0 + healthMult because MULTIPLY_TOTAL scales by (1 + amount): -0.5 prints as
        // "50%". The embedded § codes colour the label red and the rest white within the DARK_RED
        // component.
        tooltip.add(
                Component.m_237113_("§c" + p1 + " §f" + (zh ? "生命×" : "Health ×") + fmtPct(1.0 + healthMult)
                        + (zh ? "(独立乘区)" : " (independent mult)"))
                        .m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_("§c  └ " + (zh ? "迁移其它模组的最大生命值独立乘区→乘法乘区"
                : "migrate other mods' max HP independent mult → multiplicative mult")).m_130944_(
                        ChatFormatting.DARK_RED,
                        ChatFormatting.ITALIC));
        // Unlike health and armor, damageMult is printed as is, with no 1.0 added, so 0.8 reads
        // "80%".
        tooltip.add(Component
                .m_237113_("§c" + p2 + " §f" + (zh ? "全伤害×" : "All damage ×") + fmtPct(damageMult))
                .m_130940_(ChatFormatting.DARK_RED));
        // The armor and toughness factors use the same 1.0 + amount form as health. The
        // destroyed-armor note is added only when LT_DESTROY_ARMOR is set.
        tooltip.add(Component
                .m_237113_("§c" + p3 + " §f" + (zh ? "护甲×" : "Armor ×") + fmtPct(1.0 + armorMult) +
                        (zh ? " + 护甲韧性×" : " + Armor toughness ×") + fmtPct(1.0 + armorToughMult) +
                        (LifeThreadConfig.LT_DESTROY_ARMOR ? (zh ? "；盔甲被销毁" : "; armor destroyed") : ""))
                .m_130940_(ChatFormatting.DARK_RED));
        // The level is shown as amplifier plus one, so an amplifier of 0 reads "I" and 2 reads
        // "III".
        tooltip.add(Component
                .m_237113_("§c" + p4 + " §f" + (zh ? "饥饿" : "Hunger ") + roman(hungerAmp + 1)
                        + (zh ? " + 饥饿致死 + 免疫饱和/滋养 + 防清除" : " + lethal hunger + immune to saturation/nourishment + clear-proof"))
                .m_130940_(ChatFormatting.DARK_RED));
        // envAppend is a fraction of max health, so 0.1 is shown as "10%".
        tooltip.add(Component.m_237113_("§c  └ "
                + (zh ? "受到任意伤害→追加" : "any damage taken → additional ")
                + fmtPct(envAppend) + (zh ? "最大生命伤害" : " max HP damage")).m_130944_(ChatFormatting.DARK_RED,
                        ChatFormatting.ITALIC));
        tooltip.add(Component
                .m_237113_("§c" + p5 + " §f" + (zh ? "新食物需吃" : "New foods require ") + eatThreshold + (zh ? "次才会被记录" : " eats to be recorded"))
                .m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_(""));

        // A positive depth yields at least healMin. For example, depth 25 with divisor 10 and min
        // 1 gives max(1, 2) = 2, and depth 5 gives max(1, 0) = 1. A divisor of 0 or below is
        // treated as 1, and depth 0 gives 0.
        int healAmount = depth > 0 ? Math.max(healMin, depth / Math.max(1, healDivisor)) : 0;
        tooltip.add(Component.m_237113_("§a" + g1 + " §f" + (zh ? "每秒恢复 " : "Restore "))
                .m_130940_(ChatFormatting.DARK_GREEN)
                .m_7220_(Component.m_237113_(healAmount + (zh ? " 点" : " hp")).m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(
                        zh ? "生命值；满血时溢出治疗量转化为伤害吸收（上限：" : " HP/s; overflow healing at full HP converts to absorption (cap: ")
                        .m_130940_(ChatFormatting.DARK_GREEN))
                .m_7220_(Component.m_237113_("" + depth).m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(zh ? "）" : ")").m_130940_(ChatFormatting.DARK_GREEN)));
        // Writes the damage formula as text, for example "×80%×(1+max HP ×1%+contract depth ×2%)"
        // for 0.8, 0.01 and 0.02.
        tooltip.add(Component.m_237113_("§a" + g2 + " §f" + (zh ? "全伤害×" : "All damage ×") + fmtPct(damageMult)
                + "×(1+" + (zh ? "最大生命×" : "max HP ×") + fmtPct(dmgBonusPerHp)
                + "+" + (zh ? "契约深度×" : "contract depth ×") + fmtPct(dmgBonusPerDepth) + ")")
                .m_130940_(ChatFormatting.DARK_GREEN));
        // Uses the same LT_DEFENSE_PER_HP that createAttributeMap multiplies by max health.
        tooltip.add(Component.m_237113_("§a" + g3 + " §f" + (zh ? "防御+最大生命×" : "Defense + max HP ×") + fmtPct(defensePerHp))
                .m_130940_(ChatFormatting.DARK_GREEN));
        // The absorption cap shown is the raw depth value.
        tooltip.add(Component
                .m_237113_("§a" + g4 + " §f" + (zh ? "每tick+" : "Per tick +") + fmtNum(absorptionPerTick) + (zh ? "伤害吸收（上限：" : " absorption (cap: "))
                .m_130940_(ChatFormatting.DARK_GREEN)
                .m_7220_(Component.m_237113_("" + depth).m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(zh ? "）" : ")").m_130940_(ChatFormatting.DARK_GREEN)));
        tooltip.add(Component
                .m_237113_("§a" + g5 + " §f" + (zh ? "每吃" : "Every ") + eatThreshold + (zh ? "次新食物+" : " new food eats +") + fmtNum(foodHealthBonus)
                        + (zh ? "最大生命" : " max HP"))
                .m_130940_(ChatFormatting.DARK_GREEN));

        // 深度信息
        int healthDepth = getNbtInt(stack, "depth_health");
        // Reads the per-source depths directly from the stack's NBT; a missing key or a stack
        // without a tag gives 0. They are shown next to the total from getTotalDepth but are not
        // summed here.
        int offeringDepth = getNbtInt(stack, "depth_offering");
        int foodDepth = getNbtInt(stack, "depth_food");
        int foodCount = getNbtInt(stack, "food_bonus_count");
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_(zh ? "◆ 深度：" : "◆ Depth: ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("" + depth).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_((zh ? "  血量:" : "  HP:") + healthDepth
                        + (zh ? "  物品:" : "  Item:") + offeringDepth + (zh ? "  食物:" : "  Food:") + foodDepth)
                        .m_130940_(ChatFormatting.GRAY)));
        tooltip.add(Component
                .m_237113_((zh ? "  食物联动：已吃 " : "  Food synergy: eaten ") + foodCount + (zh ? " 种新食物（各" : " new foods (") + LifeThreadConfig.LT_FOOD_EAT_THRESHOLD + (zh ? "次+）" : "+ each)"))
                .m_130940_(ChatFormatting.DARK_AQUA));

        // With a base of 10 and a coeff of 2, the lines read "[10^n, 10^(n+1)) cumulative 2×n²"
        // and "10~100 total 2 depth, 100~1000 total 8 depth". The second band uses coeff×4, which
        // is coeff×n² for n = 2.
        double healthBase = LifeThreadConfig.DEPTH_HEALTH_MIN;
        double healthCoeff = LifeThreadConfig.DEPTH_HEALTH_COEFF;
        tooltip.add(Component.m_237113_((zh ? "  血量阈值: [" : "  HP threshold: [") + trimNum(healthBase) + "^n, " + trimNum(healthBase) + "^(n+1)) " + (zh ? "累计 " : "cumulative ") + trimNum(healthCoeff) + "×n² " + (zh ? "深度" : "depth"))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_((zh ? "  例: " : "  e.g. ") + trimNum(healthBase) + "~" + trimNum(healthBase * healthBase) + (zh ? " 共 " : " total ") + trimNum(healthCoeff) + (zh ? " 深度, " : " depth, ") + trimNum(healthBase * healthBase) + "~"
                + trimNum(healthBase * healthBase * healthBase) + (zh ? " 共 " : " total ") + trimNum(healthCoeff * 4) + (zh ? " 深度..." : " depth..."))
                .m_130940_(ChatFormatting.DARK_GRAY));

        // 物品深度表
        List<String> offeredItems = ContractDepthManager.getOfferedItems(stack);
        // Builds every offering into one line rather than one line per item.
        StringBuilder offerLine = new StringBuilder(zh ? "  献祭物品：" : "  Offerings: ");
        // Each table entry maps a registry name to the depth it grants. Offered entries are
        // wrapped in §m strikethrough and end with §r, so the reset follows only the
        // struck-through entries.
        for (Map.Entry<String, Integer> entry : ContractDepthManager.getOfferingDepthTable().entrySet()) {
            String regName = entry.getKey();
            int itemDepth = entry.getValue();
            String displayName = getDisplayNameByRegistry(regName);
            // Offerings are matched by exact registry string, so the table keys and
            // getOfferedItems must use the same namespace:path form.
            boolean offered = offeredItems.contains(regName);
            offerLine.append(offered ? "§m" : "").append(displayName).append("→+").append(itemDepth)
                    .append(offered ? (zh ? "[已献]§r" : "[done]§r") : "").append("  ");
        }
        tooltip.add(Component.m_237113_(offerLine.toString()).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_(zh ? "按住 " : "Hold ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("Ctrl").m_130940_(ChatFormatting.LIGHT_PURPLE))
                .m_7220_(Component.m_237113_(zh ? " 查看传说" : " for lore").m_130940_(ChatFormatting.GRAY)));
    }

    // ──────────────────────────────────────────────────────────────
    // 工具方法
    // ──────────────────────────────────────────────────────────────

    private int getNbtInt(ItemStack stack, String key) {
        // Returns 0 both for an empty stack and for a stack without a tag. A tag without the key
        // also yields 0 from CompoundTag's int getter.
        if (stack.m_41619_() || !stack.m_41782_())
            return 0;
        return stack.m_41783_().m_128451_(key);
    }

    private static String trimNum(double v) {
        // Whole values lose the ".0", so 2.0 prints "2" while 2.5 prints "2.5". Infinities are
        // excluded because floor(inf) equals inf and a long cast would clamp it; they and NaN go
        // through String.valueOf.
        return v == Math.floor(v) && !Double.isInfinite(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String getDisplayNameByRegistry(String registryName) {
        // A limit of 2 splits only at the first colon, so "minecraft:apple" gives namespace
        // "minecraft" and path "apple". A name without a colon is returned unchanged.
        String[] parts = registryName.split(":", 2);
        if (parts.length == 2) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(parts[0], parts[1]));
            // Unknown ids are rejected both as null and as the air item, and the raw registry name
            // is shown instead.
            if (item != null && item != Items.f_41852_) {
                return item.m_41466_().getString();
            }
        }
        return registryName;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, whatever its NBT.
        return true;
    }

    private static String fmtPct(double v) {
        // 0.5 gives "50%", while 0.125 gives 12.5 and so "12.50%", with two decimals once the
        // percentage is not whole.
        double pct = v * 100;
        if (pct == Math.floor(pct))
            return (long) pct + "%";
        return String.format("%.2f%%", pct);
    }

    private static String fmtNum(double v) {
        // 3.0 gives "3"; 0.125 gives "0.13" through %.2f rounding.
        if (v == Math.floor(v))
            return String.valueOf((long) v);
        return String.format("%.2f", v);
    }

    private static String roman(int n) {
        // Zero and negatives stay as digits. The table holds 13 entries, so 1 to 12 become
        // numerals and 13 or more fall back to digits.
        if (n < 1) return String.valueOf(n);
        String[] numerals = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII"};
        return n < numerals.length ? numerals[n] : String.valueOf(n);
    }

    private static String toChineseNum(int n) {
        // Covers 1 to 99, and anything else is returned as digits: 5 gives 五, 10 gives 十, 15 gives
        // 十五, 30 gives 三十 and 47 gives 四十七.
        if (n <= 0 || n >= 100) return String.valueOf(n);
        String[] digits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        if (n < 10) return digits[n];
        if (n == 10) return "十";
        if (n < 20) return "十" + digits[n - 10];
        int tens = n / 10;
        int ones = n % 10;
        return digits[tens] + "十" + (ones == 0 ? "" : digits[ones]);
    }
}
