/*
 * Implements the World Devourer contract item, a growth contract whose depth is an int read from
 * the stack and whose equip hooks manage a luck modifier and the per-player state kept by
 * WorldDevourerEventHandler. onEquip adds one MULTIPLY_TOTAL luck modifier under a fixed UUID.
 * onUnequip removes that modifier, then has AllAttributesBonusHelper and WorldDevourerEventHandler
 * drop the bonuses, caches and compensation they hold for the player. The tooltip override picks
 * one of three views from the Ctrl and Shift keys and the client language, and builds each view
 * from literal components that carry style markers made by art and artText. Numbers from
 * WorldDevourerConfig are printed through fmtNum and fmtPct, so the text follows whatever values
 * the config constants hold.
 */
package com.symetec.item;

import com.symetec.config.WorldDevourerConfig;
import com.symetec.event.WorldDevourerEventHandler;
import com.symetec.util.ClientTooltipHelper;
import com.symetec.util.WorldDevourerDepthManager;
import com.symetec.util.WorldDevourerTraitManager;
import com.icylib.util.AllAttributesBonusHelper;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * 世界之喰煞的契约 — 成长型契约物品，深度存于物品 NBT，提示文本使用 {{样式}} 标记着色。
 */
public class WorldDevourerContractItem extends BaseGrowthContractItem {

    /**
     * Fixed identity of the luck modifier. onEquip looks for it so it never adds a second copy,
     * and onUnequip removes by it. Both hooks must use this same constant, and because it is
     * static and final, every equip and unequip call on any player refers to the same modifier.
     */
    private static final UUID LUCK_ZERO_UUID = UUID.fromString("c0c51a10-9f85-4a25-bcd0-110100000001");

    /**
     * Passes the properties straight to BaseGrowthContractItem. The only field is the static UUID,
     * so per-stack data lives on the stack and per-player state lives on the player or in the
     * event handler.
     */
    public WorldDevourerContractItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    protected String getContractTitle() {
        // Supplies the base class with a fixed title literal. Unlike the tooltip and the item
        // name, it does not depend on the zh language flag.
        return "\u300c \u4e16\u754c\u4e4b\u55b0\u715e \u300d";
    }

    @Override
    protected int getMaxDepth() {
        // Integer.MAX_VALUE leaves depth with no practical ceiling. The default tooltip prints
        // this value as the denominator, so a depth of 12 shows as 12 / 2147483647.
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getDepth(ItemStack stack) {
        // A stack for which m_41619_ holds reports depth 0 before any of its data is read.
        if (stack.m_41619_()) return 0;
        // Otherwise depth is the int stored under the key world_devourer_depth in the data
        // returned by m_41784_. The tooltip reads depth only through this method and passes the
        // result on to whichever view it shows.
        return stack.m_41784_().m_128451_("world_devourer_depth");
    }

    @Override
    protected void onEquip(Player player, ItemStack stack) {
        // 幸运值独立乘区削减（馈赠5），已存在则不重复添加
        AttributeInstance luckAttr = player.m_21051_(Attributes.f_22286_);
        // If the player has no luck attribute instance, no modifier is added and no error is
        // raised, so equip does nothing.
        if (luckAttr != null) {
            boolean hasLuck = false;
            // Linear scan of the current modifiers for LUCK_ZERO_UUID. It stops at the first
            // match, because one match is enough to skip adding.
            for (AttributeModifier mod : luckAttr.m_22122_()) {
                if (mod.m_22209_().equals(LUCK_ZERO_UUID)) {
                    hasLuck = true;
                    break;
                }
            }
            // Adding only when the modifier is absent keeps this hook's copy single however often
            // onEquip fires. With MULTIPLY_TOTAL, final luck is multiplied by (1 +
            // LUCK_MULTIPLIER), the same factor Gift 5 prints. For example, a multiplier of -1.0
            // would turn luck 3 into 3 × 0 = 0, and -0.5 would turn it into 1.5.
            if (!hasLuck) {
                luckAttr.m_22118_(new AttributeModifier(
                        LUCK_ZERO_UUID, "world_devourer_luck_zero",
                        WorldDevourerConfig.LUCK_MULTIPLIER,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    @Override
    protected void onUnequip(Player player, ItemStack stack) {
        // Looks the attribute up again instead of reusing anything from onEquip, because the two
        // hooks share no state except LUCK_ZERO_UUID.
        AttributeInstance luckAttr = player.m_21051_(Attributes.f_22286_);
        if (luckAttr != null) {
            boolean hasLuck = false;
            for (AttributeModifier mod : luckAttr.m_22122_()) {
                if (mod.m_22209_().equals(LUCK_ZERO_UUID)) {
                    hasLuck = true;
                    break;
                }
            }
            // Removal by UUID happens only after the scan confirms the modifier is there, so an
            // unequip with no earlier equip leaves the attribute untouched.
            if (hasLuck) {
                luckAttr.m_22120_(LUCK_ZERO_UUID);
            }
        }
        // 移除全属性加成
        AllAttributesBonusHelper.removeAllAttributesBonus(player);
        // 清除事件处理器中的缓存
        WorldDevourerEventHandler.clearAttributeBonusCache(player.m_20148_());
        // These calls run whether or not the luck attribute exists. After the attribute bonus
        // cache is cleared with the value of m_20148_, unequip also drops the debuff resistance,
        // trait bonuses and deduction compensation that WorldDevourerEventHandler holds for this
        // player.
        WorldDevourerEventHandler.clearDebuffResistance(player);
        WorldDevourerEventHandler.clearTraitBonuses(player);
        WorldDevourerEventHandler.clearDeductionCompensation(player);
    }

    /**
     * Builds the tooltip. Ctrl shows the lore view on its own. Otherwise a blank line and a framed
     * title come first, followed by either the Shift detail view or the default summary.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Depth is read once here and passed to whichever view runs, so every line in one tooltip
        // shows the same number.
        int depth = getDepth(stack);
        // DistExecutor runs the ClientTooltipHelper lookups only on the client. Elsewhere
        // unsafeCallWhenOn yields null, and Boolean.TRUE.equals turns that null into false, so a
        // call off the client falls back to the English default view with no key modifiers.
        boolean hasShift = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::hasShiftDown));
        boolean hasCtrl = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::hasControlDown));
        boolean zh = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::isChineseLanguage));

        // Ctrl is tested first and returns early. Holding Ctrl and Shift together therefore shows
        // the lore view, and that view prints its own title instead of the framed header below.
        if (hasCtrl) {
            appendCtrlTooltip(tooltip, depth, stack, zh);
            return;
        }

        // Blank component that spaces the item name from the framed title.
        tooltip.add(Component.m_237113_(""));
        // The title sits between two dark red bracket glyphs. Only the middle part carries the
        // world_devourer marker and bold. m_7220_ appends the closing bracket as its own
        // component, so it keeps the dark red formatting instead of taking on bold.
        tooltip.add(Component.m_237113_("\u300e ").m_130940_(ChatFormatting.DARK_RED)
                .m_7220_(artText(zh ? "\u4e16\u754c\u4e4b\u55b0\u715e\u7684\u5951\u7ea6" : "Contract of the World Devourer", "icy_lib:world_devourer", ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" \u300f").m_130940_(ChatFormatting.DARK_RED)));

        // Shift picks the numeric detail view, which needs the stack to count entity types and
        // offered traits. The default view works from depth alone.
        if (hasShift) {
            appendShiftTooltip(tooltip, depth, stack, zh);
        } else {
            appendDefaultTooltip(tooltip, depth, zh);
        }
    }

    /**
     * Writes the flavour summary: a Price heading with five entries, a Gift heading with six, then
     * the depth line and the base hint. Each entry is two components, and the second is indented
     * with seven spaces so it lines up under the first.
     */
    @Override
    protected void appendDefaultTooltip(List<Component> tooltip, int depth, boolean zh) {
        // 索取
        tooltip.add(artText(zh ? "\u2500\u2500 \u7d22\u53d6 \u2500\u2500" : "\u2500\u2500 Price \u2500\u2500", "icy_lib:devourer_maw", ChatFormatting.BOLD));
        // Blank line under the heading. Both sections follow the same order of heading, blank,
        // entries, blank.
        tooltip.add(Component.m_237113_(""));
        // The zh and English branches hold the same number of lines in the same order, so a change
        // to one entry must be made in both for the two languages to stay matched.
        if (zh) {
            // The label opens with the devourer_maw marker and is closed by {{/}} before the
            // devourer_tide marker starts the body. The continuation line opens devourer_tide
            // again on its own instead of relying on the previous component.
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_maw") + "\u7d22\u53d61{{/}} " + art("icy_lib:devourer_tide") + "\u7942\u6e34\u996e\u8bf8\u754c\u7684\u8bc5\u5492\uff0c\u4f60\u5468\u8eab\u7f20\u7ed5\u7684\u6bcf\u4e00\u9053\u5492\u5370\uff0c"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_tide") + "       \u90fd\u5728\u8179\u4e2d\u5316\u4e3a\u70c8\u706b\uff0c\u707c\u70e7\u51fa\u66f4\u76db\u7684\u6740\u4f10\u4e4b\u529b\uff1b\u94c1\u7827\u9524\u9e23\uff0c\u5492\u5370\u7b49\u7ea7\u518d\u4e0d\u53d7\u51e1\u4fd7\u4e0a\u9650\u684e\u688f\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_maw") + "\u7d22\u53d62{{/}} " + art("icy_lib:devourer_tide") + "\u4e16\u95f4\u751f\u7075\u7684\u79cd\u7c7b\u7686\u53ef\u5165\u8179\uff0c\u6bcf\u5c1d\u5f97\u4e00\u5473\u65b0\u7684\u8840\u8089\uff0c"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_tide") + "       \u4fbf\u63a0\u5176\u672c\u6e90\u4e00\u5206\uff0c\u800c\u5b83\u7684\u4e00\u5207\u6240\u6709\uff0c\u7686\u52a0\u500d\u5949\u4e0a\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_maw") + "\u7d22\u53d63{{/}} " + art("icy_lib:devourer_tide") + "\u7942\u4ee5\u8bf8\u822c\u5384\u5492\u6dec\u70bc\u5bbf\u4e3b\u7684\u8eaf\u58f3\uff0c\u8eab\u4e0a\u7f20\u7ed5\u7684\u6bcf\u4e00\u91cd\u8bc5\u5492\uff0c"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_tide") + "       \u90fd\u7194\u94f8\u6210\u6df1\u6e0a\u7684\u7532\u58f3\uff0c\u524a\u51cf\u4f60\u627f\u53d7\u7684\u4e16\u95f4\u4f24\u75db\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_maw") + "\u7d22\u53d64{{/}} " + art("icy_lib:devourer_tide") + "\u5f3a\u8005\u7684\u672c\u6e90\u4ea6\u53ef\u5165\u9994\u2014\u2014\u5c06\u90a3\u51dd\u7ed3\u8bcd\u6761\u4e4b\u529b\u7684\u4fe1\u7269"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_tide") + "       \u5949\u4e8e\u5de8\u53e3\u4e4b\u524d\uff0c\u7942\u4fbf\u5c06\u90a3\u4efd\u4f1f\u4e1a\u5206\u4e88\u4f60\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_maw") + "\u7d22\u53d65{{/}} " + art("icy_lib:devourer_tide") + "\u7942\u5ba1\u89c6\u4f60\u8eab\u8bf8\u822c\u672c\u6e90\uff0c\u4efb\u4f55\u4e58\u533a\u4e2d\u88ab\u524a\u53bb\u7684\u90e8\u5206\uff0c"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_tide") + "       \u5de8\u53e3\u90fd\u52a0\u500d\u593a\u56de\uff1b\u88ab\u538b\u4f4e\u7684\u500d\u7387\uff0c\u4ea6\u9006\u5411\u541e\u98df\u6b86\u5c3d\u3002"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_maw") + "Price 1{{/}} " + art("icy_lib:devourer_tide") + "He thirsts for the curses of all realms; every curse mark coiled about you,"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_tide") + "       turns to fierce fire in His belly, forging ever greater martial power; the anvil rings, and curse levels know no mortal cap."));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_maw") + "Price 2{{/}} " + art("icy_lib:devourer_tide") + "Every kind of living thing in the world may enter His belly; each new flavor of flesh you taste,"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_tide") + "       seizes a fraction of its origin, and all it possesses is offered twofold."));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_maw") + "Price 3{{/}} " + art("icy_lib:devourer_tide") + "He tempers the host's frame with dire curses; every curse layer upon you,"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_tide") + "       is cast into an abyssal carapace, reducing the worldly wounds you suffer."));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_maw") + "Price 4{{/}} " + art("icy_lib:devourer_tide") + "The origin of the strong may also be feasted upon\u2014lay the token that condenses trait power"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_tide") + "       before the great maw, and He shall share that mighty deed with you."));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_maw") + "Price 5{{/}} " + art("icy_lib:devourer_tide") + "He scrutinizes every origin of your being; any portion stripped away in any multiplier,"));
            tooltip.add(Component.m_237113_(art("icy_lib:devourer_tide") + "       the great maw reclaims twofold; lowered multipliers are devoured in reverse."));
        }
        tooltip.add(Component.m_237113_(""));

        // 馈赠
        tooltip.add(artText(zh ? "\u2500\u2500 \u9988\u8d60 \u2500\u2500" : "\u2500\u2500 Gift \u2500\u2500", "icy_lib:apocalypse_gradient", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        if (zh) {
            // Gift entries use only the apocalypse_gradient marker. The label is followed by {{/}}
            // with no second marker, unlike the Price entries, while each continuation line
            // reopens the same marker.
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "\u9988\u8d601{{/}} \u4f60\u65e2\u662f\u8bc5\u5492\u7684\u5bb9\u5668\uff0c\u4ea6\u88ab\u8bc5\u5492\u7f20\u8eab\u2014\u2014\u5165\u624b\u4e4b\u7269\uff0c"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       \u7686\u4f1a\u88ab\u70d9\u4e0a\u6666\u6697\u7684\u5492\u5370\uff0c\u798f\u7978\u96be\u8fa8\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "\u9988\u8d602{{/}} \u706d\u4e16\u8005\u7684\u6c14\u606f\u65e0\u6cd5\u906e\u63a9\uff0c\u5bf0\u5b87\u4f17\u751f\u89c6\u4f60\u4e3a\u6b7b\u654c\uff0c"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       \u6e29\u9a6f\u7684\u517d\u7c7b\u4ea6\u4f1a\u9003\u79bb\u4f60\u7684\u8eab\u5f71\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "\u9988\u8d603{{/}} \u5de8\u53e3\u541e\u566c\u4e16\u754c\uff0c\u4ea6\u5543\u566c\u5bbf\u4e3b\u2014\u2014\u4f24\u75db\u52a0\u500d\u523b\u4e8e\u4f60\u8eab\uff0c"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       \u8840\u8089\u7980\u8d4b\u6298\u635f\u8fc7\u534a\uff0c\u552f\u63a0\u593a\u4e07\u7c7b\u65b9\u80fd\u8d4e\u56de\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "\u9988\u8d604{{/}} \u9633\u5149\u553e\u5f03\u4f60\u8fd9\u6096\u9006\u4e4b\u7269\uff0c\u663c\u5149\u4e4b\u4e0b\u8840\u8089\u6d88\u878d\uff0c"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       \u6c38\u591c\u624d\u662f\u4f60\u7684\u5c45\u6240\uff0c\u7720\u68a6\u4e0e\u4f60\u7edd\u7f18\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "\u9988\u8d605{{/}} \u5669\u8fd0\u7684\u661f\u8fb0\u60ac\u4e8e\u4f60\u9876\uff0c\u547d\u8fd0\u7684\u6240\u6709\u5782\u9752\uff0c"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       \u90fd\u88ab\u5de8\u53e3\u541e\u5165\u8179\u4e2d\uff0c\u4e0d\u7559\u5206\u6beb\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "\u9988\u8d606{{/}} \u7942\u53cd\u541e\u4f60\u8eab\u4e0a\u7684\u5f3a\u5316\u6548\u679c\u2014\u2014\u6025\u8feb\u5f15\u6765\u6316\u6398\u75b2\u5026\uff0c\u529b\u91cf\u62db\u6765\u865a\u5f31\uff0c\u8fc5\u6377\u5316\u4f5c\u8fdf\u7f13\uff0c"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       \u6cbb\u6108\u4e4b\u6cc9\u5165\u8179\uff0c\u53cd\u6d8c\u51fa\u66f4\u731b\u70c8\u7684\u6bd2\u521b\u3002"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "Gift 1{{/}} You are both a vessel of curses and beset by them\u2014everything you take in hand,"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       is branded with a dark curse mark, fortune or woe hard to tell."));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "Gift 2{{/}} The aura of the world-ender cannot be hidden; all beings of the universe see you as a mortal foe,"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       even gentle beasts flee from your shadow."));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "Gift 3{{/}} The great maw devours the world and gnaws at its host\u2014pain is etched twofold upon you,"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       flesh endowment is cut by more than half; only by plundering all kinds can it be redeemed."));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "Gift 4{{/}} Sunlight spurns this rebellious thing of yours; flesh melts away beneath the day's light,"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       eternal night is your dwelling, and sleep is severed from you."));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "Gift 5{{/}} A star of ill fortune hangs above you; all the favor of fate,"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       is swallowed into the great maw, leaving not a trace."));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "Gift 6{{/}} He swallows back your enhancements\u2014Haste summons Mining Fatigue, Strength beckons Weakness, Swiftness turns to Slowness,"));
            tooltip.add(Component.m_237113_(art("icy_lib:apocalypse_gradient") + "       the spring of healing enters the belly, only to surge forth as more virulent poison."));
        }
        // Spacer before the depth line. That line joins the raw depth with Integer.MAX_VALUE
        // directly instead of calling getMaxDepth, so depth 40 renders as 40 / 2147483647 in light
        // purple.
        tooltip.add(Component.m_237113_(""));

        // 深度
        tooltip.add(artText(zh ? "\u25c6 \u5951\u7ea6\u6df1\u5ea6\uff1a" : "\u25c6 Contract Depth: ", "icy_lib:world_devourer", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(depth + " / " + Integer.MAX_VALUE).m_130940_(ChatFormatting.LIGHT_PURPLE)));
        tooltip.add(Component.m_237113_(""));

        // appendTooltipHint is inherited from BaseGrowthContractItem and is called last, after the
        // trailing blank line.
        appendTooltipHint(tooltip, zh);
    }

    /**
     * Writes the numeric detail view. Each Price and Gift entry is a single line whose figures
     * come from WorldDevourerConfig, with live counts from the stack, and a summary of depth,
     * types and offered traits follows.
     */
    @Override
    protected void appendShiftTooltip(List<Component> tooltip, int depth, ItemStack stack, boolean zh) {
        // Both counts are read from this stack through the manager classes, so they change with
        // the stack shown, not with the player.
        int entityTypes = WorldDevourerDepthManager.getEntityTypeCount(stack);
        // Clamps the displayed curse level total at 0 so a negative depth never prints as a
        // negative count. For example, -3 shows 0 and 7 shows 7.
        int curseLevels = Math.max(0, depth);
        int offeredTraits = WorldDevourerTraitManager.getOfferedTraitCount(stack);

        // Short labels are chosen once per language and reused as the prefixes of the Price and
        // Gift lines below.
        String price1 = zh ? "\u7d22\u53d61 \u8bc5\u5492\u9644\u9b54" : "Price 1 Curse Enchant";
        String price2 = zh ? "\u7d22\u53d62 \u63a0\u593a\u79cd\u7c7b" : "Price 2 Plunder Types";
        String price3 = zh ? "\u7d22\u53d63 \u5492\u6dec\u575a\u58f3" : "Price 3 Cursed Shell";
        String price4 = zh ? "\u7d22\u53d64 \u8bcd\u6761\u732e\u796d" : "Price 4 Trait Offering";
        String price5 = zh ? "\u7d22\u53d65 \u4e58\u533a\u8865\u593a" : "Price 5 Mult Reclaim";
        String gift1 = zh ? "\u9988\u8d601 \u5492\u9b54\u9644\u8eab" : "Gift 1 Curse Possession";
        String gift2 = zh ? "\u9988\u8d602 \u4e3e\u4e16\u7686\u654c" : "Gift 2 World Against You";
        String gift3 = zh ? "\u9988\u8d603 \u8106\u4f53\u566c\u8eab" : "Gift 3 Frail Body";
        String gift4 = zh ? "\u9988\u8d604 \u663c\u708e\u96be\u7720" : "Gift 4 Sunburn Insomnia";
        String gift5 = zh ? "\u9988\u8d605 \u5384\u661f\u4e34\u8eab" : "Gift 5 Ominous Star";
        String gift6 = zh ? "\u9988\u8d606 \u5384\u5492\u53cd\u8f6c" : "Gift 6 Curse Inversion";

        tooltip.add(artText(zh ? "\u2500\u2500 \u7d22\u53d6\uff08\u541e\u566c\u4e4b\u5229\uff09 \u2500\u2500" : "\u2500\u2500 Price (Devourer's Boon) \u2500\u2500", "icy_lib:devourer_maw", ChatFormatting.BOLD));
        // fmtPct turns the per-level damage fraction into a percentage, so 0.05 prints as 5%.
        // CURSE_DEPTH_PER_LEVEL is concatenated as is. The clamped level count is appended as a
        // separate aqua component followed by a gray suffix.
        tooltip.add(Component.m_237113_("\u00a7a" + price1 + " \u00a7f" + (zh ? "\u6bcf\u70b9\u7b49\u7ea7+" : "per level +") + fmtPct(WorldDevourerConfig.CURSE_DAMAGE_PER_LEVEL) + (zh ? "\u5168\u4f24\u5bb3\uff0c+" : " all damage, +") + (WorldDevourerConfig.CURSE_DEPTH_PER_LEVEL) + (zh ? "\u5951\u7ea6\u6df1\u5ea6\uff08\u5f53\u524d" : " depth (current ")).m_130940_(ChatFormatting.DARK_GREEN)
                .m_7220_(Component.m_237113_(String.valueOf(curseLevels)).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(zh ? "\u70b9\u7b49\u7ea7\uff09" : " levels)").m_130940_(ChatFormatting.GRAY)));
        // Indented sub-line for Price 1, in dark green italics. It holds only fixed text and no
        // numbers.
        tooltip.add(Component.m_237113_("\u00a7a  \u2514 " + (zh ? "\u4f69\u6234\u65f6\u94c1\u7827\u9644\u9b54\u53ef\u7a81\u7834\u7b49\u7ea7\u4e0a\u9650\uff08\u9ad8\u7b49\u7ea7\u9644\u9b54\u4e66\u4e0d\u518d\u88ab\u538b\u56de8\u7ea7\uff09\uff0c\u4e14\u65e040\u7ea7\u300c\u8fc7\u4e8e\u6602\u8d35\u300d\u9650\u5236" : "while worn, anvil enchanting bypasses level caps (high-level books no longer crushed to Lv.8) and the 40-level \"too expensive\" limit")).m_130944_(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
        // Price 2 uses fmtPct for the bonus per entity type and fmtNum for the drop multiplier, so
        // 0.02 prints as 2% and 2.0 prints as ×2. The live entityTypes count follows in aqua.
        tooltip.add(Component.m_237113_("\u00a7a" + price2 + " \u00a7f" + (zh ? "\u6bcf\u51fb\u6740\u4e00\u79cd\u5b9e\u4f53+" : "per entity type killed +") + fmtPct(WorldDevourerConfig.KILL_ALL_ATTR_PER_TYPE) + (zh ? "\u5168\u5c5e\u6027\u4e14\u5176\u6389\u843d\u7269\u00d7" : " all attributes and drops \u00d7") + fmtNum(WorldDevourerConfig.KILL_DROP_MULTIPLIER) + (zh ? "\uff08\u6bcf\u79cd\u96501\u6b21\uff1b\u5f53\u524d" : " (once per type; current ")).m_130940_(ChatFormatting.DARK_GREEN)
                .m_7220_(Component.m_237113_(String.valueOf(entityTypes)).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(zh ? "\u79cd\uff09" : " types)").m_130940_(ChatFormatting.GRAY)));
        // DEBUFF_RESIST_PER_LEVEL goes through fmtNum twice, once as the rate and once as the Lv.1
        // Wither example, so the two numbers always agree.
        tooltip.add(Component.m_237113_("\u00a7a" + price3 + " \u00a7f" + (zh ? "\u6bcf1\u7ea7DEBUFF+" : "per DEBUFF level +") + fmtNum(WorldDevourerConfig.DEBUFF_RESIST_PER_LEVEL) + (zh ? "\u901a\u7528\u6297\u6027\uff081\u7ea7\u51cb\u96f6=+" : " generic resistance (Lv.1 Wither = +") + fmtNum(WorldDevourerConfig.DEBUFF_RESIST_PER_LEVEL) + (zh ? "\uff1b\u4e0d\u540cDEBUFF\u76f8\u4e92\u53e0\u52a0\uff09" : "; different DEBUFFs stack)")).m_130940_(ChatFormatting.DARK_GREEN));
        // Only the offered trait count is live. The stage thresholds 1/8/64/512/2048 are literal
        // text here and are not read from WorldDevourerConfig.
        tooltip.add(Component.m_237113_("\u00a7a" + price4 + " \u00a7f" + (zh ? "\u624b\u6301\u83b1\u7279\u5170\u6076\u610f\u8bcd\u6761\u7269\u54c1\u53f3\u952e\u732e\u796d\uff08\u4e00\u6b21\u732e\u796d\u6574\u7ec4\uff0c\u76f4\u81f3\u4e0a\u9650\uff09\uff1a\u9636\u6bb5\u6027\u8bcd\u6761\u8fbe1/8/64/512/2048\u4e2a\u89e3\u9501\u9636\u6bb5\u52a0\u6210\uff1b\u6301\u7eed\u6027\u8bcd\u6761\u732e\u796d\u5373\u6709\u3001\u8fb9\u9645\u9012\u51cf\uff1b\u72ec\u6027\u8bcd\u6761\u8fbe\u6570\u91cf\u5373\u751f\u6548\u3002\u5404\u8bcd\u6761\u52a0\u6210\u8be6\u89c1\u5176\u7269\u54c1\u63d0\u793a\uff08\u5f53\u524d\u5df2\u732e\u796d " : "right-click with Lethlan malice trait items to offer (full stack per use, until cap): staged traits unlock bonuses at 1/8/64/512/2048; persistent traits apply on offer with diminishing returns; unique traits apply at threshold. See each item's tooltip for details (offered ")).m_130940_(ChatFormatting.DARK_GREEN)
                .m_7220_(Component.m_237113_(String.valueOf(offeredTraits)).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(zh ? " \u79cd\u8bcd\u6761\uff09" : " traits)").m_130940_(ChatFormatting.GRAY)));
        // Price 5 is one fixed line with no config values. Its worked examples are part of the
        // string.
        tooltip.add(Component.m_237113_("\u00a7a" + price5 + " \u00a7f" + (zh ? "\u68c0\u6d4b\u5168\u90e8\u5c5e\u6027\u4e58\u533a\u7684\u6263\u9664\u5e76\u53cc\u500d\u8865\u56de\uff1a\u52a0\u6cd5/\u4e58\u6cd5\u4e58\u533a\u6263\u9664X\u2192\u540c\u4e58\u533a\u52a02|X|\uff08\u5982-20\u751f\u547d\u2192+40\uff1b-30%\u2192+60%\uff09\uff1b\u72ec\u7acb\u4e58\u533a\u88ab\u4e58(1+m)\u2192\u8865\u507f\u4f7f\u500d\u7387\u53cd\u9664(1+m)\u00b2\uff08\u5982\u00d70.8\u2192\u603b\u500d\u7387\u00d71.25\uff09\uff1b\u4e0d\u8865\u507f\u672c\u5951\u7ea6\u81ea\u8eab\u7684\u6263\u9664" : "detects and doubles back all attribute multiplier deductions: additive/mult mult deduct X \u2192 add 2|X| to same mult (e.g. -20 HP \u2192 +40; -30% \u2192 +60%); independent mult multiplied by (1+m) \u2192 compensated by dividing multiplier by (1+m)\u00b2 (e.g. \u00d70.8 \u2192 total \u00d71.25); does not compensate this contract's own deductions")).m_130940_(ChatFormatting.DARK_GREEN));

        tooltip.add(Component.m_237113_(""));

        tooltip.add(artText(zh ? "\u2500\u2500 \u9988\u8d60\uff08\u706d\u4e16\u4e4b\u7ea6\uff09 \u2500\u2500" : "\u2500\u2500 Gift (Pact of Apocalypse) \u2500\u2500", "icy_lib:apocalypse_gradient", ChatFormatting.BOLD));
        // Gift lines use dark red as the base formatting. Gift 1 and Gift 2 are fixed text.
        tooltip.add(Component.m_237113_("\u00a7c" + gift1 + " \u00a7f" + (zh ? "\u62fe\u53d6\u4efb\u4f55\u53ef\u9644\u9b54\u7269\u54c1\u65f6\uff0c\u82e5\u65e0\u8bc5\u5492\u9644\u9b54\u5c06\u968f\u673a\u9644\u52a0\u4e00\u4e2a\u8bc5\u5492\u9644\u9b54" : "when picking up any enchantable item, a random curse enchant is applied if none present")).m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_("\u00a7c" + gift2 + " \u00a7f" + (zh ? "\u975e\u4ec6\u4ece\u7684\u6240\u6709\u5b9e\u4f53\u654c\u5bf9\u73a9\u5bb6\uff1b\u65e0\u529b\u653b\u51fb\u7684\u53cb\u5584\u751f\u7269\u8fdc\u79bb\u73a9\u5bb6" : "all non-servant entities hostile to player; passive friendly creatures flee the player")).m_130940_(ChatFormatting.DARK_RED));
        // Gift 3 prints factors rather than offsets. INITIAL_ATTR_PENALTY is an offset from 1, so
        // -0.5 shows as ×0.5. DAMAGE_TAKEN_MULTIPLIER is printed as it is, and
        // NEUTRALIZE_THRESHOLD is concatenated as its raw value.
        tooltip.add(Component.m_237113_("\u00a7c" + gift3 + " \u00a7f" + (zh ? "\u53d7\u5230\u7684\u6240\u6709\u4f24\u5bb3\u00d7" : "all damage taken \u00d7") + fmtNum(WorldDevourerConfig.DAMAGE_TAKEN_MULTIPLIER) + (zh ? "\uff1b\u521d\u59cb\u5168\u5c5e\u6027\u00d7" : "; initial all attributes \u00d7") + fmtNum(1.0 + WorldDevourerConfig.INITIAL_ATTR_PENALTY) + (zh ? "\uff08\u7d22\u53d62\u8fbe" : " (Price 2 reaches ") + WorldDevourerConfig.NEUTRALIZE_THRESHOLD + (zh ? "\u79cd\u5b9e\u4f53\u62b5\u6d88\u81f3\u00d71\uff09" : " entity types to neutralize to \u00d71)")).m_130940_(ChatFormatting.DARK_RED));
        // SUNLIGHT_DAMAGE_RATIO is a fraction of max health shown as a percentage, so 0.01 prints
        // as 1%.
        tooltip.add(Component.m_237113_("\u00a7c" + gift4 + " \u00a7f" + (zh ? "\u65e0\u6cd5\u5165\u7761\uff1b\u65e5\u5149\u4e0b\u6bcftick\u6263\u9664" : "cannot sleep; sunlight deducts ") + fmtPct(WorldDevourerConfig.SUNLIGHT_DAMAGE_RATIO) + (zh ? "\u6700\u5927\u751f\u547d\u503c\uff08\u6234\u5934\u76d4\u65e0\u6548\uff09" : " max HP per tick (helmet ineffective)")).m_130940_(ChatFormatting.DARK_RED));
        // Adds 1.0 to LUCK_MULTIPLIER so the printed factor matches the MULTIPLY_TOTAL modifier
        // from onEquip. A multiplier of -1.0 prints as ×0.
        tooltip.add(Component.m_237113_("\u00a7c" + gift5 + " \u00a7f" + (zh ? "\u5e78\u8fd0\u503c\u00d7" : "Luck \u00d7") + fmtNum(1.0 + WorldDevourerConfig.LUCK_MULTIPLIER) + (zh ? "\uff08\u72ec\u7acb\u4e58\u533a\uff09" : " (independent mult)")).m_130940_(ChatFormatting.DARK_RED));
        // The levels and offsets in Gift 6 are literal text, not values computed here.
        tooltip.add(Component.m_237113_("\u00a7c" + gift6 + " \u00a7f" + (zh ? "\u6316\u6398\u75b2\u52b3\u7b49\u7ea7=\u6025\u8feb\u7b49\u7ea7+3\uff08\u65e0\u6025\u8feb\u65f6\u56fa\u5b9a\u4e3a3\u7ea7\uff09\u3001\u865a\u5f31\u7b49\u7ea7=\u529b\u91cf\u7b49\u7ea7+1\u3001\u7f13\u6162\u7b49\u7ea7=\u8fc5\u6377\u7b49\u7ea7+1\uff1b\u77ac\u95f4\u6cbb\u7597\u88ab\u541e\u566c\u5e76\u8ffd\u52a0\u77ac\u95f4\u4f24\u5bb3\uff08\u7b49\u7ea7+1\uff09" : "Mining Fatigue level = Haste level + 3 (fixed at Lv.3 without Haste), Weakness level = Strength level + 1, Slowness level = Swiftness level + 1; Instant Health is devoured and adds Instant Damage (level +1)")).m_130940_(ChatFormatting.DARK_RED));

        tooltip.add(Component.m_237113_(""));

        // Summary line. Depth appears as a plain number, without the Integer.MAX_VALUE denominator
        // of the default view, followed by the type and trait counts in aqua.
        tooltip.add(artText(zh ? "\u25c6 \u5951\u7ea6\u6df1\u5ea6\uff1a" : "\u25c6 Contract Depth: ", "icy_lib:world_devourer", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(String.valueOf(depth)).m_130940_(ChatFormatting.LIGHT_PURPLE))
                .m_7220_(Component.m_237113_(zh ? "  \u79cd\u7c7b\uff1a" : "  Types: ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(String.valueOf(entityTypes)).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(zh ? "  \u5df2\u732e\u796d\u8bcd\u6761\uff1a" : "  Offered traits: ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(String.valueOf(offeredTraits)).m_130940_(ChatFormatting.AQUA)));
        // Reuses CURSE_DEPTH_PER_LEVEL, the same constant the Price 1 line prints, so the two
        // lines agree.
        tooltip.add(Component.m_237113_((zh ? "  \u6df1\u5ea6\u6765\u6e90\uff1a\u8bc5\u5492\u9644\u9b54\u7b49\u7ea7\u4e4b\u548c\uff08\u6bcf\u70b9\u7b49\u7ea7+" : "  Source: sum of curse enchant levels (per level +") + WorldDevourerConfig.CURSE_DEPTH_PER_LEVEL + (zh ? "\u6df1\u5ea6\uff09" : " depth)")).m_130940_(ChatFormatting.GRAY));

        tooltip.add(Component.m_237113_(""));
        // Closes with a blank line and the inherited hint, the same ending as the default view.
        appendTooltipHint(tooltip, zh);
    }

    /**
     * Writes the lore view: its own title, eight lore lines, a motto, then the current depth, type
     * and trait counts, and a Shift hint. m_7373_ returns right after calling it, so no framed
     * header appears above it.
     */
    @Override
    protected void appendCtrlTooltip(List<Component> tooltip, int depth, ItemStack stack, boolean zh) {
        tooltip.add(artText(
                zh ? "\u300c\u4e16\u754c\u4e4b\u55b0\u715e\u7684\u5951\u7ea6\u300d" : "\u300cContract of the World Devourer\u300d",
                "icy_lib:world_devourer", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        // Each lore line carries its own lava_core marker, and each language branch holds eight
        // lines.
        if (zh) {
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "\u81ea\u8bf8\u754c\u5c1a\u672a\u5256\u5206\u7684\u6df7\u6c8c\u7eaa\u5143\uff0c\u4fbf\u5df2\u5b58\u5728\u4e00\u5c0a\u4ee5\u300e\u7ec8\u7109\u300f\u4e3a\u98df\u7684\u8d85\u4e3b \u2014\u2014 \u4e16\u754c\u4e4b\u55b0\u715e\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "\u7942\u6ca1\u6709\u5f62\u9ab8\uff0c\u552f\u6709\u4e00\u5f20\u6a2a\u4e98\u661f\u6d77\u7684\u5de8\u53e3\uff0c\u7259\u9f7f\u662f\u5d29\u788e\u7684\u5c71\u5ce6\uff0c\u54bd\u5589\u662f\u574d\u7f29\u7684\u6df1\u6e0a\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "\u5bf0\u5b87\u7684\u6bcf\u4e00\u5bf8\u5d29\u574f\u3001\u6bcf\u4e00\u573a\u6d69\u52ab\uff0c\u7686\u662f\u7942\u5480\u56bc\u65f6\u7559\u4e0b\u7684\u4f59\u54cd\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "\u51e1\u8005\u4e0e\u7942\u7f14\u7ea6\uff0c\u4fbf\u662f\u81ea\u613f\u6210\u4e3a\u7942\u7684\u7360\u7259\u2014\u2014\u66ff\u7942\u6495\u5f00\u4e16\u754c\u7684\u8840\u8089\uff0c"));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "\u5c06\u8bc5\u5492\u3001\u8840\u8089\u4e0e\u4e07\u7c7b\u7684\u79cd\u6e90\uff0c\u5c3d\u6570\u541e\u5165\u5951\u7ea6\u7684\u6df1\u6e0a\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "\u7942\u4f1a\u6177\u6168\u56de\u8d60\uff1a\u5492\u706b\u6dec\u70bc\u7684\u6740\u4f10\u3001\u63a0\u593a\u800c\u6765\u7684\u5b8c\u7f8e\u3001\u5384\u5492\u6dec\u8eab\u7684\u575a\u58f3\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "\u53ef\u7360\u7259\u7ec8\u7a76\u53ea\u662f\u7360\u7259\u2014\u2014\u9633\u5149\u707c\u70e7\u4f60\uff0c\u4f17\u751f\u654c\u89c6\u4f60\uff0c\u4f24\u75db\u52a0\u500d\u566c\u54ac\u4f60\uff0c\u5669\u8fd0\u6c38\u4e16\u7f20\u8eab\u3002"));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "\u5f85\u4f60\u66ff\u7942\u5403\u5c3d\u6700\u540e\u4e00\u65b9\u5929\u5730\uff0c\u8fd9\u4e16\u4e0a\uff0c\u4fbf\u518d\u4e5f\u4e0d\u4f1a\u6709\u4f60\u7684\u540d\u5b57\u3002"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "Since the chaotic era before the realms were divided, there has existed an Overlord that feeds on \"End\"\u2014the World Devourer."));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "He has no form, only a great maw spanning the sea of stars; His teeth are shattered mountains, His throat a collapsing abyss."));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "Every inch of ruin, every catastrophe in the universe, is the echo left by His chewing."));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "Mortals who covenant with Him voluntarily become His fangs\u2014tearing open the world's flesh and blood on His behalf,"));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "swallowing curses, flesh, and the seed-sources of all kinds into the contract's abyss."));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "He gives generously in return: curse-fire tempered slaughter, plundered perfection, dire-curse hardened shells."));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "But fangs are only fangs\u2014sunlight burns you, all beings hate you, pain gnaws you twofold, ill fortune clings to you forever."));
            tooltip.add(Component.m_237113_(art("icy_lib:lava_core") + "When you have devoured the last realm for Him, your name shall no longer exist in this world."));
        }
        tooltip.add(Component.m_237113_(""));
        // Italic motto in the blood_moon style, set apart by blank lines above and below.
        tooltip.add(artText(zh ? "\u4e07\u7269\u5165\u8179\uff0c\u566c\u8005\u6c38\u72ec\u3002" : "All things enter the belly; the devourer is forever alone.", "icy_lib:blood_moon", ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(""));

        // Counts come from the stack, as in the Shift view. In English both totals get the same "
        // types" suffix.
        int entityTypes = WorldDevourerDepthManager.getEntityTypeCount(stack);
        int offeredTraits = WorldDevourerTraitManager.getOfferedTraitCount(stack);
        // depth + "" turns the int into text. No cap is shown in this view.
        tooltip.add(artText(zh ? "\u25c6 \u5f53\u524d\u5951\u7ea6\u6df1\u5ea6\uff1a" : "\u25c6 Current Contract Depth: ", "icy_lib:world_devourer", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(depth + "").m_130940_(ChatFormatting.LIGHT_PURPLE)));
        tooltip.add(artText(zh ? "\u25c6 \u5df2\u541e\u566c\u79cd\u7c7b\uff1a" : "\u25c6 Devoured Types: ", "icy_lib:devourer_maw", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(entityTypes + (zh ? " \u79cd" : " types")).m_130940_(ChatFormatting.AQUA)));
        tooltip.add(artText(zh ? "\u25c6 \u5df2\u732e\u796d\u8bcd\u6761\uff1a" : "\u25c6 Offered Traits: ", "icy_lib:devourer_maw", ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(offeredTraits + (zh ? " \u79cd" : " types")).m_130940_(ChatFormatting.AQUA)));

        tooltip.add(Component.m_237113_(""));
        // Ends with a Hold Shift hint styled with golden_flow instead of calling
        // appendTooltipHint, so this view's footer differs from the other two.
        tooltip.add(Component.m_237113_((zh ? "\u6309\u4f4f " : "Hold ") + art("icy_lib:golden_flow") + "Shift{{/}}" + (zh ? " \u67e5\u770b\u8be6\u7ec6\u6548\u679c" : " for details")).m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Prints whole finite values without a fractional part by casting to long: 2.0 gives 2 and
     * -1.0 gives -1, while 1.25 stays 1.25. Infinity is excluded because floor(Infinity) equals
     * Infinity, so the check passes and the cast would print a huge integer. NaN fails the
     * equality test and prints as NaN.
     */
    public static String fmtNum(double v) {
        if (v == Math.floor(v) && !Double.isInfinite(v)) return String.valueOf((long) v);
        return String.valueOf(v);
    }

    /**
     * Scales a fraction by 100 and formats the result with fmtNum. For example, 0.05 becomes 5.0,
     * printed as 5%, and 0.125 becomes 12.5%.
     */
    public static String fmtPct(double v) {
        return fmtNum(v * 100) + "%";
    }

    /**
     * Wraps a style id in double braces, so icy_lib:world_devourer becomes
     * {{icy_lib:world_devourer}}. The entries write the matching close marker {{/}} literally.
     */
    private static String art(String styleId) {
        return "{{" + styleId + "}}";
    }

    /**
     * Puts the marker in front of the text and applies one ChatFormatting to the whole literal. It
     * returns a MutableComponent so callers can keep appending components with m_7220_.
     */
    private static MutableComponent artText(String text, String styleId, ChatFormatting format) {
        return Component.m_237113_(art(styleId) + text).m_130940_(format);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, without looking at its depth or any other data.
        return true;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Uses the same client-only language check as the tooltip. Off the client the null result
        // becomes false, and the English name is used.
        boolean zh = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> ClientTooltipHelper::isChineseLanguage));
        // The world_devourer marker sits in front of the name as plain text, matching the styled
        // title in the tooltip views.
        return Component.m_237113_(art("icy_lib:world_devourer") + (zh ? "\u4e16\u754c\u4e4b\u55b0\u715e\u7684\u5951\u7ea6" : "Contract of the World Devourer"));
    }
}
