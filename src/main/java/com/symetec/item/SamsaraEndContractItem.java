/*
 * Implements a contract item whose state lives in three tags on its stack: a remaining-tick timer,
 * a breach flag and a task-done flag. Each is read and written through public static helpers, so
 * code outside the item can drive them. Equipping seeds the timer. Unequipping strips the
 * all-attribute bonus and clears SamsaraEndEventHandler's cached bonus for that player. The
 * tooltip, display name and m_5812_ all switch on the breach flag. Text is chosen between Chinese
 * and English by a client-side language check and is prefixed with {{style}} markers built by art.
 */
package com.symetec.item;

import com.symetec.config.SamsaraEndConfig;
import com.symetec.event.SamsaraEndEventHandler;
import com.symetec.util.ClientTooltipHelper;
import com.icylib.util.AllAttributesBonusHelper;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Extends BaseGrowthContractItem and overrides its title, depth and equip hooks. All persistent
 * state sits in the ItemStack's tag rather than in fields, so one item instance serves every
 * stack.
 */
public class SamsaraEndContractItem extends BaseGrowthContractItem {
    /**
     * The key strings are what is stored on each stack, so renaming one leaves the value saved
     * under the old key unread on existing stacks.
     */
    public static final String TAG_TIMER = "samsara_timer";
    public static final String TAG_BREACHED = "samsara_breached";
    public static final String TAG_TASK_DONE = "samsara_task_done";

    /**
     * Reads SamsaraEndConfig.TOTAL_TICKS on every call rather than caching it. Both the default
     * for a fresh timer and the " / total" shown in tooltips therefore follow the config field's
     * current value.
     */
    public static long getTotalTicks() { return SamsaraEndConfig.TOTAL_TICKS; }

    public SamsaraEndContractItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    protected String getContractTitle() { return "「 轮回之终末 」"; }
    /**
     * Depth is pinned at its maximum. getDepth ignores the stack and matches this value, and the
     * tooltips print a literal "100 / 100", so all three must change together.
     */
    @Override
    protected int getMaxDepth() { return 100; }
    @Override
    protected int getDepth(ItemStack stack) { return 100; }

    /**
     * Returns 0 for a stack on which m_41619_ holds, without touching any tag. Otherwise the
     * stored timer is returned, defaulting first to the configured total. Reading can therefore
     * write to the stack, which is why onEquip and the tooltip builders can call it purely to make
     * sure the key exists.
     */
    public static long getRemainingTicks(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41784_();
        // Seeds the timer only when the key is absent, so a stored value of 0 stays 0 and is not
        // reset to the full total.
        if (!tag.m_128441_(TAG_TIMER)) tag.m_128356_(TAG_TIMER, getTotalTicks());
        return tag.m_128454_(TAG_TIMER);
    }

    /**
     * Clamps at zero: setRemainingTicks(stack, -5) stores 0. Callers can subtract a step past the
     * end without driving the stored value negative.
     */
    public static void setRemainingTicks(ItemStack stack, long ticks) {
        if (stack.m_41619_()) return;
        stack.m_41784_().m_128356_(TAG_TIMER, Math.max(0, ticks));
    }

    /**
     * The breach flag gates the whole tooltip layout, the display name and m_5812_. Setting it
     * changes all three at once.
     */
    public static boolean isBreached(ItemStack stack) {
        if (stack.m_41619_()) return false;
        return stack.m_41784_().m_128471_(TAG_BREACHED);
    }

    public static void setBreached(ItemStack stack, boolean breached) {
        if (stack.m_41619_()) return;
        stack.m_41784_().m_128379_(TAG_BREACHED, breached);
    }

    /**
     * Task completion is tracked separately from breach. The default and Shift tooltips show their
     * completed text whenever this flag is set.
     */
    public static boolean isTaskDone(ItemStack stack) {
        if (stack.m_41619_()) return false;
        return stack.m_41784_().m_128471_(TAG_TASK_DONE);
    }

    public static void setTaskDone(ItemStack stack, boolean done) {
        if (stack.m_41619_()) return;
        stack.m_41784_().m_128379_(TAG_TASK_DONE, done);
    }

    /**
     * Only seeds the timer. A first equip stores the full configured total, and later equips read
     * the existing value and leave it as it is.
     */
    @Override
    protected void onEquip(Player player, ItemStack stack) {
        getRemainingTicks(stack);
    }

    /**
     * Removes every attribute bonus from the player, then drops the handler's cache entry for that
     * player's m_20148_ value, so that no stale cached bonus remains once the contract comes off.
     */
    @Override
    protected void onUnequip(Player player, ItemStack stack) {
        AllAttributesBonusHelper.removeAllAttributesBonus(player);
        SamsaraEndEventHandler.clearAttributeBonusCache(player.m_20148_());
    }

    /**
     * Builds the tooltip as a header framed by blank lines, followed by exactly one body. The body
     * depends on the breach flag and on which modifier key the client is holding.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        boolean breached = isBreached(stack);

        // DistExecutor.unsafeCallWhenOn returns null off the client, and Boolean.TRUE.equals turns
        // that null into false. On a dedicated server, Shift, Ctrl and the Chinese check all read
        // as false, and the default English body is used.
        boolean shiftDown = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::hasShiftDown));
        boolean ctrlDown = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::hasControlDown));
        boolean zh = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::isChineseLanguage));

        tooltip.add(Component.m_237113_(""));
        // A breached contract gets a plain dark-red bold header. Otherwise the header uses the
        // samsara_end style marker inside purple brackets.
        if (breached) {
            tooltip.add(Component.m_237113_("『 ").m_130940_(ChatFormatting.DARK_RED)
                .m_7220_(Component.m_237113_(zh ? "轮回之终末·违约" : "Samsara End · Breached")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" 』").m_130940_(ChatFormatting.DARK_RED)));
        } else {
            tooltip.add(Component.m_237113_("『 ").m_130940_(ChatFormatting.DARK_PURPLE)
                .m_7220_(artText(zh ? "轮回之终末的契约" : "Contract of the Samsara End", "icy_lib:samsara_end", ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" 』").m_130940_(ChatFormatting.DARK_PURPLE)));
        }
        tooltip.add(Component.m_237113_(""));

        // The order sets priority: breach overrides both keys, and Ctrl wins over Shift when both
        // are held.
        if (breached) {
            appendBreachedTooltip(tooltip, stack, zh);
        } else if (ctrlDown) {
            appendCtrlLegend(tooltip, stack, zh);
        } else if (shiftDown) {
            appendShiftDetail(tooltip, stack, zh);
        } else {
            appendDefaultPoetic(tooltip, stack, zh);
        }
    }

    /**
     * Builds the body shown with no modifier key: flavour text for the gift, the fixed depth, the
     * current timer against the total, and a price section whose wording depends on the task-done
     * flag.
     */
    private void appendDefaultPoetic(List<Component> tooltip, ItemStack stack, boolean zh) {
        boolean taskDone = isTaskDone(stack);
        long remaining = getRemainingTicks(stack);

        tooltip.add(artText(zh ? "── 馈赠 ──" : "── Gift ──", "icy_lib:samsara_tick", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        if (zh) {
            tooltip.add(Component.m_237113_(art("icy_lib:samsara_tide") + "馈赠1{{/}} " + art("icy_lib:samsara_tide") + "时光垂怜——你的伟力与沙漏中的流沙同寿，"));
            tooltip.add(Component.m_237113_(art("icy_lib:samsara_tide") + "       沙海愈满，神恩愈盛；每一粒沙的坠落，都在削夺你借来的权能。"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:samsara_tide") + "Gift 1{{/}} " + art("icy_lib:samsara_tide") + "Time's favor—your might shares the lifespan of the sand in the hourglass,"));
            tooltip.add(Component.m_237113_(art("icy_lib:samsara_tide") + "       the fuller the sea of sand, the greater the grace; each falling grain strips away the power you borrowed."));
        }
        tooltip.add(Component.m_237113_(""));
        tooltip.add(artText(zh ? "◆ 契约深度：" : "◆ Contract Depth: ", "icy_lib:samsara_end", ChatFormatting.BOLD)
            .m_7220_(Component.m_237113_("100 / 100").m_130940_(ChatFormatting.LIGHT_PURPLE)));
        // Shows the timer as "remaining / total". For example, with 12000 ticks left out of a
        // total of 72000, the line ends "12000 / 72000".
        tooltip.add(artText(zh ? "◆ 剩余刻：" : "◆ Remaining Ticks: ", "icy_lib:samsara_end", ChatFormatting.BOLD)
            .m_7220_(Component.m_237113_(String.valueOf(remaining)).m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(" / " + getTotalTicks()).m_130940_(ChatFormatting.GRAY)));
        tooltip.add(Component.m_237113_(""));

        tooltip.add(artText(zh ? "── 索取 ──" : "── Price ──", "icy_lib:samsara_tick", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        // Once the task is done, the price text changes from a warning to a closing line. The
        // breach flag is not consulted here because breached stacks never reach this body.
        if (taskDone) {
            if (zh) {
                tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "沙漏已停——你斩断了那执笔续写篇章的化身，"));
                tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "       清算止息，轮回的圆环，由你亲手闭合。"));
            } else {
                tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "The hourglass has stopped—you have severed the avatar that writes the continuing chapter,"));
                tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "       the reckoning ceases; the ring of samsara is closed by your own hand."));
            }
        } else {
            if (zh) {
                tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "终末已在你的名字旁落下刻痕——"));
                tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "       于沙尽之前，斩断那执笔续写篇章的化身。"));
            } else {
                tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "The End has left its mark beside your name—"));
                tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "       before the sand runs out, sever the avatar that writes the continuing chapter."));
            }
        }
        tooltip.add(Component.m_237113_(""));
        appendTooltipHint(tooltip, zh);
    }

    /**
     * Builds the Shift body: the numeric attribute multiplier with its formula, the task status,
     * and the countdown both in ticks and in whole minutes.
     */
    private void appendShiftDetail(List<Component> tooltip, ItemStack stack, boolean zh) {
        boolean breached = isBreached(stack);
        boolean taskDone = isTaskDone(stack);
        long remaining = getRemainingTicks(stack);

        // The multiplier is remaining ticks divided by ATTR_DIVISOR in floating point. For
        // example, 24000 ticks with a divisor of 1000 gives 24.0, printed as "×24.00" by the %.2f
        // format.
        double attrBonus = (double) remaining / SamsaraEndConfig.ATTR_DIVISOR;
        tooltip.add(artText(zh ? "── 馈赠（时光垂怜） ──" : "── Gift (Time's Favor) ──", "icy_lib:samsara_tick", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(zh ? "§a全属性加成 §f当前 ×" : "§aAll-attribute bonus §fcurrent ×").m_130940_(ChatFormatting.DARK_GREEN)
            .m_7220_(Component.m_237113_(String.format("%.2f", attrBonus)).m_130940_(ChatFormatting.AQUA)));
        tooltip.add(Component.m_237113_((zh ? "§7（公式：剩余刻 ÷ " : "§7(formula: remaining ticks ÷ ") + SamsaraEndConfig.ATTR_DIVISOR + (zh ? "；任务完成后锁定为完成那一刻的加成）" : "; locked at completion value once task is done)")).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(""));

        tooltip.add(artText(zh ? "── 索取（终末之契） ──" : "── Price (Pact of the End) ──", "icy_lib:samsara_tick", ChatFormatting.BOLD));
        // Status is checked in the order done, then breached, then pending, so a stack carrying
        // both flags shows as complete.
        if (taskDone) {
            tooltip.add(Component.m_237113_(zh ? "§a✓ 任务已完成 §f你已斩断那延续篇章的化身，倒计时停驻于此" : "§a✓ Task complete §fYou have severed the avatar that continues the chapter; the countdown stops here").m_130940_(ChatFormatting.GREEN));
        } else if (breached) {
            tooltip.add(Component.m_237113_(zh ? "§c✗ 任务失败 §f时限已尽，清算降临……" : "§c✗ Task failed §fTime is up, the reckoning descends...").m_130940_(ChatFormatting.RED));
        } else {
            // Only a creative-mode client is shown the raw TARGET_ENTITY_ID. Other players get a
            // descriptive target line, and a non-client side reads as not creative.
            boolean creative = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::isClientPlayerCreative));
            if (creative) {
                tooltip.add(Component.m_237113_(zh ? "§c任务目标 §f在倒计时归零前击败：" : "§cTask target §fDefeat before the countdown reaches zero: ").m_130940_(ChatFormatting.DARK_RED)
                    .m_7220_(Component.m_237113_(SamsaraEndConfig.TARGET_ENTITY_ID).m_130940_(ChatFormatting.YELLOW)));
            } else {
                tooltip.add(Component.m_237113_(zh ? "§c任务目标 §f需在时限内击败那代表延续篇章的具体化身" : "§cTask target §fDefeat the concrete avatar that represents the continuing chapter within the time limit").m_130940_(ChatFormatting.DARK_RED));
            }
        }
        tooltip.add(Component.m_237113_(""));

        tooltip.add(artText(zh ? "── 倒计时 ──" : "── Countdown ──", "icy_lib:samsara_tick", ChatFormatting.BOLD));
        tooltip.add(artText(zh ? "◆ 剩余游戏刻：" : "◆ Remaining game ticks: ", "icy_lib:samsara_end", ChatFormatting.BOLD)
            .m_7220_(Component.m_237113_(String.valueOf(remaining)).m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(" / " + getTotalTicks()).m_130940_(ChatFormatting.GRAY)));
        // Integer division truncates toward zero. 36000 ticks gives 36000 / 20 / 60 = 30 minutes,
        // while 1199 ticks gives 0 minutes even though time remains.
        long remainingMinutes = remaining / 20 / 60;
        tooltip.add(Component.m_237113_((zh ? "§7约剩余 " : "§7About ") + remainingMinutes + (zh ? " 分钟（摘下契约可暂停倒计时）" : " minutes remaining (unequip the contract to pause)")).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(""));

        appendTooltipHint(tooltip, zh);
    }

    /**
     * Builds the Ctrl body: a long lore passage in the chosen language, a closing italic line,
     * then depth and remaining ticks. The total is not shown here.
     */
    private void appendCtrlLegend(List<Component> tooltip, ItemStack stack, boolean zh) {
        boolean taskDone = isTaskDone(stack);
        long remaining = getRemainingTicks(stack);

        tooltip.add(artText(zh ? "◆ 轮回之终末 ◆" : "◆ Samsara End ◆", "icy_lib:samsara_end", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        if (zh) {
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "在时间尚未被丈量的太古，轮回是一位沉默的织者，"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "祂将万物的终章轻轻拆开，再织回序页——"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "生者入土，死者还阳，星辰熄灭又复燃，"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "诸界在无尽的圆环中安眠，无人知晓终末为何物。"));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "直到某一刻，某个圆环第一次拒绝闭合。"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "那一丝『不愿重复』的意志坠入环枢，"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "凝结成一尊执沙漏的神祇——轮回之终末。"));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "祂不毁灭，不吞噬，不掠夺。"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "祂只是翻开一册空白的账簿，"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "将你初见祂时的世界，原样记下。"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "然后沙漏开始倾泻——一千个白昼与黑夜。"));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "沙尽之时，祂将重返。"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "祂会逐页核对：你，你的所有物，你脚下的土地，你身边的生命，"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "是否仍与账簿所载一致。"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "任何多出来的、被改变的、仍在延续的——"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "都将被视作『未曾发生的』，从世界上一笔一笔勾销。"));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "唯有那执笔续写篇章的化身，"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "掌管着账簿唯一无法记载的下一页。"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "在沙尽之前将其斩杀，账簿便再无处落笔，"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "清算止息，轮回的圆环，由你亲手闭合。"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "In the primordial age before time was measured, Samsara was a silent weaver,"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "who gently unmade the final chapters of all things, then wove them back into the opening pages—"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "the living returned to earth, the dead rose again, stars extinguished and rekindled,"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "all realms slumbered in an endless ring, no one knowing what the End was."));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "Until a moment when a ring refused to close for the first time."));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "That sliver of will—\"unwilling to repeat\"—fell into the ring's pivot,"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "and condensed into a deity bearing an hourglass—the Samsara End."));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "He does not destroy, devour, or plunder."));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "He merely opens a blank ledger,"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "and records the world as it was when you first saw Him."));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "Then the hourglass begins to pour—a thousand days and nights."));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "When the sand runs out, He shall return."));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "He will check page by page: you, your possessions, the land beneath your feet, the lives around you,"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "whether they still match what is written in the ledger."));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "Anything extra, altered, or still continuing—"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "shall be deemed \"that which never happened,\" and erased stroke by stroke from the world."));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "Only the avatar that writes the continuing chapter,"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "holds the next page the ledger can never record."));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "Slay it before the sand runs out, and the ledger shall have nowhere to write,"));
            tooltip.add(Component.m_237113_(art("icy_lib:starry_night") + "the reckoning ceases; the ring of samsara is closed by your own hand."));
        }
        tooltip.add(Component.m_237113_(""));
        tooltip.add(artText(zh ? "沙尽刻终，万象归零。" : "When the sand runs out and the final tick ends, all things return to nothing.", "icy_lib:void_whisper", ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(""));

        tooltip.add(artText(zh ? "◆ 契约深度：" : "◆ Contract Depth: ", "icy_lib:samsara_end", ChatFormatting.BOLD)
            .m_7220_(Component.m_237113_("100 / 100").m_130940_(ChatFormatting.LIGHT_PURPLE)));
        // When the task is done, the tick count is followed by a grey "(locked)" suffix. Otherwise
        // an empty component is appended, so the line keeps the same structure in both cases.
        tooltip.add(artText(zh ? "◆ 剩余刻：" : "◆ Remaining Ticks: ", "icy_lib:samsara_end", ChatFormatting.BOLD)
            .m_7220_(Component.m_237113_(String.valueOf(remaining)).m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(taskDone ? (zh ? "（已锁定）" : " (locked)") : "").m_130940_(ChatFormatting.GRAY)));
        tooltip.add(Component.m_237113_(""));

        appendTooltipHint(tooltip, zh);
    }

    /**
     * Builds the only body shown for a breached contract, whatever keys are held. It shows the
     * reckoning text, with depth and remaining ticks coloured dark red instead of purple and
     * yellow.
     */
    private void appendBreachedTooltip(List<Component> tooltip, ItemStack stack, boolean zh) {
        long remaining = getRemainingTicks(stack);
        tooltip.add(artText(zh ? "── 轮回之终末的清算 ──" : "── The Reckoning of the Samsara End ──", "icy_lib:samsara_tick", ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));

        if (zh) {
            tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "沙已流尽，账簿重临。"));
            tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "每时每刻，你的一切所有都在被逐页勾销——"));
            tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "物品、方块、生灵……直至空无一物。"));
        } else {
            tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "The sand has run out; the ledger returns."));
            tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "Every moment, everything you possess is being erased page by page—"));
            tooltip.add(Component.m_237113_(art("icy_lib:samsara_price") + "items, blocks, creatures... until nothing remains."));
        }
        tooltip.add(Component.m_237113_(""));

        tooltip.add(artText(zh ? "◆ 契约深度：" : "◆ Contract Depth: ", "icy_lib:samsara_end", ChatFormatting.BOLD)
            .m_7220_(Component.m_237113_("100 / 100").m_130940_(ChatFormatting.DARK_RED)));
        tooltip.add(artText(zh ? "◆ 剩余刻：" : "◆ Remaining Ticks: ", "icy_lib:samsara_end", ChatFormatting.BOLD)
            .m_7220_(Component.m_237113_(String.valueOf(remaining)).m_130940_(ChatFormatting.DARK_RED)));
        tooltip.add(Component.m_237113_(""));

        appendTooltipHint(tooltip, zh);
    }

    /**
     * Ends each of the four bodies. It names Shift and Ctrl, each wrapped in its own style marker
     * and closed with {{/}}, while the surrounding text stays grey.
     */
    @Override
    protected void appendTooltipHint(List<Component> tooltip, boolean zh) {
        tooltip.add(Component.m_237113_((zh ? "按住 " : "Hold ") + art("icy_lib:golden_flow") + "Shift{{/}}" + (zh ? " 查看详细效果  |  按住 " : " for details  |  Hold ") + art("icy_lib:crystal_pulse") + "Ctrl{{/}}" + (zh ? " 查看传说" : " for lore")).m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Wraps a style id as {{id}}. The marker is plain text inside the component, and the id must
     * be passed exactly as written in the calls above.
     */
    private static String art(String styleId) {
        return "{{" + styleId + "}}";
    }

    /**
     * Puts the marker in front of the text and applies one ChatFormatting to the whole literal
     * component, so the marker and the text share that format.
     */
    private static MutableComponent artText(String text, String styleId, ChatFormatting format) {
        return Component.m_237113_(art(styleId) + text).m_130940_(format);
    }

    /**
     * The display name follows the same language check as the tooltip. A breached stack uses
     * inline section-sign codes for red bold, and an intact one uses the samsara_end marker.
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        boolean zh = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::isChineseLanguage));
        if (isBreached(stack)) {
            return Component.m_237113_("§c§l" + (zh ? "轮回之终末·违约" : "Samsara End · Breached"));
        }
        return Component.m_237113_(art("icy_lib:samsara_end") + (zh ? "轮回之终末的契约" : "Contract of the Samsara End"));
    }

    /**
     * Returns true only while the contract is not breached, so this result flips as soon as
     * setBreached(stack, true) is called.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return !isBreached(stack);
    }
}
