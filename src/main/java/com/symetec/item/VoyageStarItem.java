/*
 * Implements a Curios accessory whose behaviour and tooltip depend on a stage number kept in the
 * stack's own tag. While a ServerPlayer wears it at stage 0, it saves the player's current game
 * mode id into that same tag and switches them to spectator. curioTick repeats the switch on every
 * tick, and onUnequip puts the saved mode back. The stack's tag is the only state these callbacks
 * share. The tooltip picks one of three tiers on each call, Ctrl winning over Shift, and reads
 * caps, thresholds, multipliers and offering lists from VoyageStarEventHandler and
 * VoyageStarConfig. Two public static lookups find the item in a player's Curios slots or, failing
 * that, the inventory.
 */
package com.symetec.item;

import com.symetec.config.VoyageStarConfig;
import com.symetec.event.VoyageStarEventHandler;
import com.symetec.util.ClientTooltipHelper;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;

/**
 * 远航星 —— Curios 饰品。
 *
 * <h2>NBT 结构</h2>
 * <ul>
 *   <li>{@link #TAG_STAGE} (int) — 当前阶段。</li>
 *   <li>{@link #TAG_ORIGINAL_GAME_TYPE} (int) — 仅 stage 0 使用：饰品被装备时若玩家原本
 *       并非旁观者，则把原游戏模式存在此字段，卸下时恢复。</li>
 * </ul>
 */
public class VoyageStarItem extends Item {

    /**
     * Tag key for the stage int. Only getStage reads it and only setStage writes it. A stack
     * without the key reads as stage 0, which is the stage that triggers the forced spectator
     * handling.
     */
    public static final String TAG_STAGE = "voyage_star_stage";
    /**
     * Tag key whose presence alone marks that a mode was saved. It is written only when a player
     * is actually switched to spectator, and restoreGameType removes it, so it exists only between
     * a switch and the matching restore.
     */
    public static final String TAG_ORIGINAL_GAME_TYPE = "voyage_star_original_game_type";

    public VoyageStarItem(Properties properties) {
        super(properties);
    }

    /** 取出饰品当前阶段。key 不存在时返回 0。 */
    public static int getStage(ItemStack stack) {
        // A stack that passes m_41619_ and a stack with no tag both read as stage 0. A stack that
        // was never given a stage therefore behaves as stage 0.
        if (stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128451_(TAG_STAGE) : 0;
    }

    /** 设置阶段。 */
    public static void setStage(ItemStack stack, int stage) {
        // Writes nothing for a stack that passes m_41619_. The tag from m_41784_ is written
        // without the null check that getStage applies to m_41783_.
        if (stack.m_41619_()) return;
        stack.m_41784_().m_128405_(TAG_STAGE, stage);
    }

    /* ====================================================
       阶段命名 —— tooltip 共用
       ==================================================== */

    private static final String[] STAGE_NAMES = {
        "", "航程伊始的预兆", "如金粉般洒落的初煦", "如雪绒般漂浮的音符",
        "炽烈在静默间延展如初", "于无垠电子海间轻舞", "远航至那星海尽处",
        "春风祝颂你的旅途",
    };

    /** 阶段序位中文：0=零 / 1=一 / ... / 9=九。 */
    private static final String[] STAGE_ORDINALS = {
        "零", "一", "二", "三", "四", "五", "六", "七", "八", "九",
    };

    /** 最高预制阶段 */
    public static final int MAX_PRESET_STAGE = STAGE_NAMES.length - 1; // 7

    /** 取阶段名（中文优雅标题），未预制返回 {@code null}。 */
    @Nullable
    public static String getStageName(int stage) {
        // Index 0 holds a placeholder and is never returned, so stage 0 yields null just like
        // negative stages and stages above 7. Callers then print no title segment.
        if (stage >= 1 && stage < STAGE_NAMES.length) return STAGE_NAMES[stage];
        return null;
    }

    /** 取阶段序位中文：第零阶段/第一阶段/.../第九阶段，其余阶段用阿拉伯数字（如第10阶段）。 */
    public static String getStageOrdinalName(int stage) {
        // Stages 0 to 9 use the Chinese numeral table, so 3 gives "第三阶段". Any other value,
        // including negatives, is printed as digits, so 12 gives "第12阶段" and -1 gives "第-1阶段".
        if (stage >= 0 && stage < STAGE_ORDINALS.length) {
            return "第" + STAGE_ORDINALS[stage] + "阶段";
        }
        return "第" + stage + "阶段";
    }

    /* ====================================================
       Curios 能力注册
       ==================================================== */

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // Each stack gets its own anonymous ICurio that captures the stack. All equip, tick and
        // unequip handling reads and writes that stack's tag, so the saved mode travels with the
        // item.
        return CuriosApi.createCurioProvider(new ICurio() {
            @Override
            public ItemStack getStack() {
                return stack;
            }

            @Override
            public boolean canEquip(SlotContext slotContext) {
                // Equipping is allowed for any slot context, whether placed in a slot or equipped
                // by use.
                return true;
            }

            @Override
            public boolean canEquipFromUse(SlotContext slotContext) {
                return true;
            }

            @Override
            public boolean canUnequip(SlotContext slotContext) {
                // Unequipping is never blocked, so onUnequip always gets the chance to restore the
                // saved mode.
                return true;
            }

            @Override
            public void onEquip(SlotContext context, ItemStack oldStack) {
                // Only Player wearers on a level where m_5776_ is false are handled.
                // applyStage0Spectator then checks the stage itself.
                if (context.entity() instanceof Player player && !player.m_9236_().m_5776_()) {
                    applyStage0Spectator(player, stack);
                }
            }

            @Override
            public void curioTick(SlotContext context) {
                // The stage is checked on every tick, so a stack moved past stage 0 while worn
                // stops re-enforcing spectator straight away. A mode change made by other means
                // while the stack is at stage 0 is undone on the next tick.
                if (context.entity() instanceof Player player && !player.m_9236_().m_5776_()) {
                    if (getStage(stack) == 0) {
                        enforceSpectator(player, stack);
                    }
                }
            }

            @Override
            public void onUnequip(SlotContext context, ItemStack newStack) {
                if (context.entity() instanceof Player player && !player.m_9236_().m_5776_()) {
                    // The restore runs whatever the current stage is. A stack that advanced past 0
                    // while worn still gives back the mode saved at stage 0.
                    restoreGameType(player, stack);
                }
            }
        });
    }

    /* ====================================================
       旁观模式管理
       ==================================================== */

    /** 阶段0装备 → 强制旁观 */
    private static void applyStage0Spectator(Player player, ItemStack stack) {
        // Stacks at any stage other than 0 do nothing on equip, and no key is written.
        if (getStage(stack) != 0) return;
        // Players for whom m_7500_ is true are skipped before any tag write, so they never get a
        // saved mode and unequipping changes nothing for them.
        if (player.m_7500_()) return;
        if (player instanceof ServerPlayer sp) {
            // Reads the mode before switching. After m_143403_ the current mode is spectator, so
            // reading it afterwards would lose the value to restore.
            GameType current = sp.f_8941_.m_9290_();
            // A player who is already a spectator is not switched and nothing is saved, so
            // unequipping later leaves their mode alone.
            if (current == GameType.SPECTATOR) return;
            CompoundTag tag = stack.m_41784_();
            // The first saved mode wins. If the key is still present from an earlier switch, for
            // example survival, a later equip while in another mode does not overwrite it.
            if (!tag.m_128441_(TAG_ORIGINAL_GAME_TYPE)) {
                tag.m_128405_(TAG_ORIGINAL_GAME_TYPE, current.m_46392_());
            }
            // The switch happens only after the original id is stored. If it happened first, the
            // tag would hold spectator.
            sp.m_143403_(GameType.SPECTATOR);
        }
    }

    /** 阶段0装备中 → 确保始终旁观 */
    private static void enforceSpectator(Player player, ItemStack stack) {
        // Same capture-then-switch sequence as applyStage0Spectator but without a stage check,
        // because curioTick calls it only at stage 0. It also skips players for whom m_7500_ is
        // true.
        if (player.m_7500_()) return;
        if (player instanceof ServerPlayer sp) {
            GameType current = sp.f_8941_.m_9290_();
            if (current == GameType.SPECTATOR) return;
            CompoundTag tag = stack.m_41784_();
            // If the mode was changed while the item is worn, for example from spectator to
            // adventure, this saves adventure only when no earlier mode is stored. An earlier
            // saved mode takes precedence.
            if (!tag.m_128441_(TAG_ORIGINAL_GAME_TYPE)) {
                tag.m_128405_(TAG_ORIGINAL_GAME_TYPE, current.m_46392_());
            }
            sp.m_143403_(GameType.SPECTATOR);
        }
    }

    /** 卸下饰品 → 恢复原游戏模式 */
    public static void restoreGameType(Player player, ItemStack stack) {
        if (player instanceof ServerPlayer sp) {
            CompoundTag tag = stack.m_41783_();
            // Does nothing when no mode was saved. This covers stacks never at stage 0 while worn
            // and players who were skipped or were already spectators.
            if (tag != null && tag.m_128441_(TAG_ORIGINAL_GAME_TYPE)) {
                int originalId = tag.m_128451_(TAG_ORIGINAL_GAME_TYPE);
                // The key is removed before the mode is applied, so a second call with the same
                // stack finds nothing and leaves the mode alone.
                tag.m_128473_(TAG_ORIGINAL_GAME_TYPE);
                GameType original = GameType.m_46393_(originalId);
                // A saved id that maps to spectator leaves the mode unchanged. An id that m_46393_
                // maps to null falls back to SURVIVAL.
                if (original != null && original != GameType.SPECTATOR) {
                    sp.m_143403_(original);
                } else if (original == null) {
                    sp.m_143403_(GameType.SURVIVAL);
                }
            }
        }
    }

    /* ====================================================
       物品行为
       ==================================================== */

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // 附魔光效
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The display name is the same artName component that the tooltip title uses.
        return VoyageStarFancyText.artName("远航星");
    }

    /* ====================================================
       Tooltip —— 普通 / Shift / Ctrl 三层
       ==================================================== */

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        int stage = getStage(stack);
        // DistExecutor returns null when not on the client. Boolean.TRUE.equals turns that null
        // into false, so off the client both flags read false and the default tier is built.
        boolean shift = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::hasShiftDown));
        boolean ctrl = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientTooltipHelper::hasControlDown));

        // 优先级：Ctrl > Shift > 默认
        if (ctrl) {
            // Returns before the shared title, so the Ctrl tier draws its own heading: artName at
            // stage 0, the stage header otherwise.
            appendCtrlTooltip(tooltip, stage);
            return;
        }

        // —— 标题 —— 普通/Shift 层输出
        tooltip.add(Component.m_237113_(""));
        // The framed title line, set off by empty lines above and below, is shared by the default
        // and Shift tiers only.
        tooltip.add(Component.m_237113_("『 ").m_130940_(ChatFormatting.DARK_AQUA)
                .m_7220_(VoyageStarFancyText.artName("远航星").m_130940_(ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" 』").m_130940_(ChatFormatting.DARK_AQUA)));
        tooltip.add(Component.m_237113_(""));

        // Shift counts only when Ctrl is not held, because the Ctrl tier has already returned.
        if (shift) {
            appendShiftTooltip(tooltip, stage);
        } else {
            appendDefaultTooltip(tooltip, stage);
        }
    }

    private void appendDefaultTooltip(List<Component> tooltip, int stage) {
        // Stage 0 gets fixed flavour lines with no stage header. Every other stage value,
        // including negatives and stages above 7, gets the header.
        if (stage == 0) {
            tooltip.add(VoyageStarFancyText.artLine("§5「但愿我能让你骄傲，但愿我没让你失望」"));
            tooltip.add(VoyageStarFancyText.artLine("§5「……别……难过……」"));
            tooltip.add(VoyageStarFancyText.artLine("§7似乎是某个女孩在启用某物前留下的信息被"));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(VoyageStarFancyText.artLine("§d这些信息彻底地影响了你"));
            tooltip.add(VoyageStarFancyText.artLine("§d你发觉自己似乎……也成为了这段信息"));
            tooltip.add(VoyageStarFancyText.artLine("§d被迫流窜于这个数据世界……"));
        } else {
            appendStageHeader(tooltip, stage);
            tooltip.add(Component.m_237113_(""));
            // Only stage 1 has real ability text here. Stage 2 and above, and negative stages, get
            // the name line if one exists plus a placeholder line.
            if (stage == 1) {
                tooltip.add(VoyageStarFancyText.artLine("§d数据洪流中，隧者兵装的战斗模块已被唤醒——"));
                tooltip.add(VoyageStarFancyText.artLine("§c[聚爆]§7与§b[震谐]§7两套协议在你指尖运转。"));
            } else {
                String name = getStageName(stage);
                // For a stage without a preset name, only the placeholder line is shown.
                if (name != null) {
                    tooltip.add(VoyageStarFancyText.artLine("§d「" + name + "」"));
                }
                tooltip.add(VoyageStarFancyText.artLine("§8§o航程仍在继续，本阶段的力量尚未显形……"));
            }
            tooltip.add(Component.m_237113_(""));
            tooltip.add(VoyageStarFancyText.artLine("§7§o战斗模块（聚爆/震谐）详情见 Shift"));
        }

        // This footer is added after both branches, so every stage shows both key hints.
        tooltip.add(Component.m_237113_(""));
        tooltip.add(VoyageStarFancyText.artLine("§7按 §eShift§7 查看详细效果"));
        tooltip.add(VoyageStarFancyText.artLine("§7按 §eCtrl§7 查看传说故事"));
    }

    /** Shift 层 tooltip —— 阶段 1 起显示战斗模块详情 */
    private void appendShiftTooltip(List<Component> tooltip, int stage) {
        // The stage 0 Shift tier shows only the spectator effect. It has no stage header, no
        // module lines and no offering hint.
        if (stage == 0) {
            tooltip.add(Component.m_237113_("◆ 效果：").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("强制生存模式玩家变为旁观者模式").m_130940_(ChatFormatting.WHITE)));
            tooltip.add(Component.m_237113_("§7（创造模式玩家不受影响）").m_130940_(ChatFormatting.GRAY));
        } else {
            appendStageHeader(tooltip, stage);
            tooltip.add(Component.m_237113_(""));
            // Stage abilities come first and print nothing below stage 2, so at stage 1 the module
            // blocks follow the header directly.
            appendStageAbilities(tooltip, stage);

            // Both values come from VoyageStarEventHandler for the current stage. The multiplier
            // loop and the interference line below depend on them.
            int cap = VoyageStarEventHandler.getJuBaoCap(stage);
            int threshold = VoyageStarEventHandler.getGanSheThreshold(stage);

            // ===== 聚爆模块 =====
            tooltip.add(Component.m_237113_("§6§l[聚爆模块]"));
            tooltip.add(Component.m_237113_("§7每次攻击命中附加一层§c[聚爆]"));
            tooltip.add(Component.m_237113_("§7可使用§6“火焰伤害”§7引爆§c[聚爆]"));
            tooltip.add(Component.m_237113_("§8（§c[聚爆]§8最高可达 " + cap + " 层）"));
            tooltip.add(Component.m_237113_("§c[聚爆]§7倍率："));
            StringBuilder multLine = new StringBuilder("§e  ");
            // Builds one line of per-layer percentages. For example, a cap of 3 gives "§e  "
            // followed by "a% / b% / c%". A cap below 1 leaves only the prefix.
            for (int i = 1; i <= cap; i++) {
                if (i > 1) multLine.append(" / ");
                // A multiplier of 1.0 prints as 100%. Rounding after the float multiply keeps
                // values like 1.15 from showing long decimals.
                multLine.append(Math.round(VoyageStarEventHandler.getJuBaoMultiplier(stage, i) * 100f)).append('%');
            }
            tooltip.add(Component.m_237113_(multLine.toString()));
            tooltip.add(Component.m_237113_("§7引爆将清除目标身上所有§c[聚爆]§7效果"));
            // fmtPct turns the armour penetration fraction into a whole percent, so 0.25 shows as
            // 25%.
            tooltip.add(Component.m_237113_(
                    "§7对持有§c[聚爆]§7的目标造成伤害将无视 §a" + fmtPct(VoyageStarConfig.JU_BAO_ARMOR_PEN) + " 护甲穿透"));
            // The area line is shown only from stage 3 on, matching the stage 3 entry in
            // appendStageAbilities.
            if (stage >= 3) {
                tooltip.add(Component.m_237113_(
                        "§7引爆时对周围 §e" + fmtNum(VoyageStarConfig.JU_BAO_AOE_RADIUS) + " §7格敌方目标造成同等范围伤害"));
            }
            tooltip.add(Component.m_237113_(""));

            // ===== 震谐模块 =====
            tooltip.add(Component.m_237113_("§6§l[震谐模块]"));
            tooltip.add(Component.m_237113_("§7每次攻击叠加一层§b[干涉值]"));
            tooltip.add(Component.m_237113_("§b[干涉值]§7到达 " + threshold + " 时为目标附加§d[震谐·偏移]"));
            // Divides by 20 ticks per second, so 100 ticks reads "5" seconds and 50 ticks reads
            // "2.5".
            tooltip.add(Component.m_237113_("§d[震谐·偏移]§7持续 " + fmtNum(VoyageStarConfig.OFFSET_DURATION_TICKS / 20.0) + " 秒，持有失衡的目标："));
            // The outgoing multiplier is shown as a reduction: 0.7 gives 1 − 0.7, about 0.3, which
            // rounds to 30%.
            tooltip.add(Component.m_237113_("§7  · 攻击伤害下降 §c" + fmtPct(1.0 - VoyageStarConfig.OFFSET_OUTGOING_MULT)));
            tooltip.add(Component.m_237113_("§7  · 移动速度下降 §c100%"));
            // The incoming multiplier is shown as an increase: 1.5 becomes 50%.
            tooltip.add(Component.m_237113_("§7  · 受到的伤害提高 §a" + fmtPct(VoyageStarConfig.OFFSET_INCOMING_MULT - 1.0)));

            // The offering hint is added after the module text and before the Ctrl footer, and
            // only for stages other than 0.
            appendOfferingHint(tooltip, stage);
        }

        // Every Shift tier ends with the Ctrl hint. There is no Shift hint because that tier is
        // already showing.
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§7按 ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("Ctrl").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(" 查看传说故事").m_130940_(ChatFormatting.GRAY)));
    }

    /**
     * 阶段能力清单 —— Shift 层顶部展示，阶段 2 起显示。
     */
    private void appendStageAbilities(List<Component> tooltip, int stage) {
        // Below stage 2 nothing is added, not even the heading. From then on each threshold adds
        // its own lines, so stage 7 shows all six entries.
        if (stage < 2) return;
        tooltip.add(Component.m_237113_("§d§l[阶段能力]"));
        if (stage >= 2) {
            // Always reads the stage 2 cap, not the current stage's, so the same numbers appear
            // here at any later stage.
            int cap2 = VoyageStarEventHandler.getJuBaoCap(2);
            tooltip.add(Component.m_237113_(
                    "§7· §c[聚爆]§7层数上限提升至 §e" + cap2 + " §7层"));
            // Shows the last two layers of the stage 2 cap. For example, a cap of 5 prints the
            // multipliers for layers 4 and 5 as rounded percents.
            tooltip.add(Component.m_237113_(
                    "§7  第" + (cap2 - 1) + "层倍率 §e"
                    + fmtPct(VoyageStarEventHandler.getJuBaoMultiplier(2, cap2 - 1))
                    + "§7，第" + cap2 + "层倍率 §e"
                    + fmtPct(VoyageStarEventHandler.getJuBaoMultiplier(2, cap2))));
        }
        if (stage >= 3) {
            tooltip.add(Component.m_237113_(
                    "§7· 引爆§c[聚爆]§7时引发小范围爆燃，波及周围目标"));
        }
        if (stage >= 4) {
            tooltip.add(Component.m_237113_(
                    "§7· §c[聚爆]§7倍率全面重整（见下方倍率表）"));
        }
        if (stage >= 5) {
            tooltip.add(Component.m_237113_(
                    "§7· §b[干涉值]§7触发阈值降低至 §e" + VoyageStarEventHandler.getGanSheThreshold(5)));
        }
        if (stage >= 6) {
            // Seconds are ticks divided by 20, and the value is reused for both the spectator time
            // and the absorption time.
            String durSec = fmtNum(VoyageStarConfig.SHELTER_DURATION_TICKS / 20.0);
            tooltip.add(Component.m_237113_("§7· §b§l[星海庇护]§7：受到致命伤害时免死"));
            tooltip.add(Component.m_237113_("§7  强制进入旁观模式 " + durSec + " 秒，期间无敌"));
            tooltip.add(Component.m_237113_("§7  为周围 §e" + fmtNum(VoyageStarConfig.SHELTER_RADIUS) + " §7格友方（玩家/随从）提供"));
            // The absorption multiplier is a fraction of attack value, so 0.5 prints as 50%.
            tooltip.add(Component.m_237113_("§7  佩戴者 §e" + fmtPct(VoyageStarConfig.SHELTER_ABSORPTION_MULT) + " §7攻击力数值的伤害吸收，持续" + durSec + "秒"));
            tooltip.add(Component.m_237113_("§7  结束后恢复原模式并回复 §a100% §7生命值"));
            // Divides by 1200 ticks per minute: 6000 ticks prints "5", and 9000 prints "7.5".
            tooltip.add(Component.m_237113_("§8  （每 " + fmtNum(VoyageStarConfig.SHELTER_COOLDOWN_TICKS / (20.0 * 60.0)) + " 分钟可触发一次）"));
        }
        if (stage >= 7) {
            tooltip.add(Component.m_237113_(
                    "§7· §b[干涉值]§7触发阈值进一步降低至 §e" + VoyageStarEventHandler.getGanSheThreshold(7)));
        }
        tooltip.add(Component.m_237113_(""));
    }

    /**
     * 阶段进阶供品提示 —— 列出当前阶段进阶所需的供品。
     */
    private void appendOfferingHint(List<Component> tooltip, int stage) {
        // The offering list is looked up for the current stage. It lists what is needed to reach
        // the next stage.
        List<VoyageStarConfig.OfferingDef> defs = VoyageStarConfig.getOfferings(stage);
        if (defs.isEmpty()) return; // 未配置供品：无任何提示

        tooltip.add(Component.m_237113_(""));
        tooltip.add(VoyageStarFancyText.artLine("§d§l[阶段进阶]"));
        tooltip.add(VoyageStarFancyText.artLine("§7手持供品§e右键§7献祭，可进阶至下一阶段："));
        // Each configured offering gets one line with its count and name, in list order.
        for (VoyageStarConfig.OfferingDef def : defs) {
            tooltip.add(VoyageStarFancyText.artLine(
                    "§7  · §e" + def.count() + "§7 个" + def.name()));
        }
    }

    private static String fmtPct(double v) {
        // Multiplies by 100 and rounds to the nearest whole percent: 0.333 gives 33%, and negative
        // fractions give negative percents.
        long pct = Math.round(v * 100.0);
        return pct + "%";
    }

    private static String fmtNum(double v) {
        // Whole values print without a decimal point, so 5.0 gives "5" and 2.5 stays "2.5".
        // Infinity is excluded because floor leaves it unchanged and the long cast would not
        // preserve it. NaN fails the equality and prints as is.
        return v == Math.floor(v) && !Double.isInfinite(v)
                ? String.valueOf((long) v)
                : String.valueOf(v);
    }

    /** Ctrl 层 tooltip —— 传说故事 */
    private void appendCtrlTooltip(List<Component> tooltip, int stage) {
        // Stage 0 has its own fixed lore block without the stage header. Every other stage goes
        // through the header and appendStageStory.
        if (stage == 0) {
            tooltip.add(VoyageStarFancyText.artName("「 远航星 」").m_130940_(ChatFormatting.BOLD));
            tooltip.add(Component.m_237113_(""));

            tooltip.add(VoyageStarFancyText.artLine("§9「调自深空联合：星炬学院 学生档案」"));
            tooltip.add(Component.m_237113_(""));

            tooltip.add(VoyageStarFancyText.artLine("§9「共鸣能力检验报告 RA2362-G」"));
            tooltip.add(Component.m_237113_(""));

            tooltip.add(VoyageStarFancyText.artLine("§f学生姓名：§a爱弥斯"));
            tooltip.add(VoyageStarFancyText.artLine("§f是否具有适格者资质：§a是"));
            tooltip.add(Component.m_237113_(""));

            tooltip.add(VoyageStarFancyText.artLine("§7共鸣能力概述：受试样本拉贝尔曲线呈稳定上升态，"));
            tooltip.add(VoyageStarFancyText.artLine("§7最终趋向稳定波动，检测结果判断为自然型共鸣者，声痕位于胸口。"));
            tooltip.add(Component.m_237113_(""));

            tooltip.add(VoyageStarFancyText.artLine("§7根据入学前提交的个人档案与学生自述，对象"));
            tooltip.add(VoyageStarFancyText.artLine("§7▇▇▇▂▇▋▌▏▉█……很遗憾，这份报告现在已经没有参考价值了，"));
            tooltip.add(VoyageStarFancyText.artLine("§7毕竟是生前的记录了~就让本人来补充一下吧。"));
            tooltip.add(VoyageStarFancyText.artLine("§7现在的我，已经是隧者的共鸣者，声痕相比之前也发生了变化，"));
            tooltip.add(VoyageStarFancyText.artLine("§7但状态不算很稳定。能力……可以显化「隧者兵装」并与之融合，"));
            tooltip.add(VoyageStarFancyText.artLine("§7简单来说就是变身啦！当然，为了方便战斗，我也给机兵设计了一套"));
            tooltip.add(VoyageStarFancyText.artLine("§7自运转的逻辑，目前模拟配合起来的感受还不错，"));
            tooltip.add(VoyageStarFancyText.artLine("§7能够更大限度地利用光炮的覆盖范围。"));
            tooltip.add(VoyageStarFancyText.artLine("§7除此之外，我也能以电子幽灵的形式进入数据系统内部。"));
            tooltip.add(VoyageStarFancyText.artLine("§7不过，这或许不能称之为共鸣能力的一部分，"));
            tooltip.add(VoyageStarFancyText.artLine("§7将之归结于共鸣时的特殊状态带来的……▇▉▇▇▂▇"));
            tooltip.add(Component.m_237113_(""));

            tooltip.add(VoyageStarFancyText.artLine("§8“奇怪，这名学生的档案怎么损毁了？打开后都是数据错误。”"));
            tooltip.add(VoyageStarFancyText.artLine("§8“那个失踪的适格者？嗯……上报给洛瑟菈校长吧。”"));

        } else {
            appendStageHeader(tooltip, stage);
            tooltip.add(Component.m_237113_(""));
            appendStageStory(tooltip, stage);
        }

        tooltip.add(Component.m_237113_(""));
        // The Ctrl tier ends with only the Shift hint. Its own key needs no hint.
        tooltip.add(VoyageStarFancyText.artLine("§7按 §eShift§7 查看详细效果"));
    }

    /** 阶段头部通用渲染：『✦ 第X阶段 · 称号 ✦』 */
    private void appendStageHeader(List<Component> tooltip, int stage) {
        // For stage 2 this builds "§6✦ §b第二阶段§6 · §d" plus the stage 2 name and "§6 ✦". For stages
        // without a name, such as 9, the middle segment is dropped.
        String name = getStageName(stage);
        String legacy = "§6✦ §b" + getStageOrdinalName(stage)
                + (name != null ? "§6 · §d" + name : "")
                + "§6 ✦";
        tooltip.add(VoyageStarFancyText.artLine(legacy));
    }

    /**
     * 阶段传说故事 —— 阶段 1~7 各有独立文案，其余阶段显示占位。
     */
    private void appendStageStory(List<Component> tooltip, int stage) {
        // Stages 1 to 7 map to their own story methods. Any other value, including negatives and
        // stages above 7, gets the placeholder line. Stage 0 never arrives here from
        // appendCtrlTooltip.
        switch (stage) {
            case 1 -> story1(tooltip);
            case 2 -> story2(tooltip);
            case 3 -> story3(tooltip);
            case 4 -> story4(tooltip);
            case 5 -> story5(tooltip);
            case 6 -> story6(tooltip);
            case 7 -> story7(tooltip);
            default -> {
                tooltip.add(VoyageStarFancyText.artLine("§7§o（本阶段传说故事待补充）"));
            }
        }
    }

    /**
     * Stage 1 lore. Like the other story methods, it appends fixed lines to the list it is given,
     * in display order, and reads no stack state.
     */
    private void story1(List<Component> t) {
        t.add(VoyageStarFancyText.artLine("§d§l「 初入寒冬 」"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7她在一片素白中醒来。"));
        t.add(VoyageStarFancyText.artLine("§7没有温度，没有呼吸，也没有心跳——这里是数据的世界，"));
        t.add(VoyageStarFancyText.artLine("§7连“寒冷”都只是一行被模拟出来的参数。可她还是觉得冷，"));
        t.add(VoyageStarFancyText.artLine("§7那是一种从存在深处漫上来的、无处可躲的寒冬。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7成为电子幽灵之后，她第一次“看见”了自己："));
        t.add(VoyageStarFancyText.artLine("§7透明的、游离的，像一片永远落不到地面的雪。"));
        t.add(VoyageStarFancyText.artLine("§7风穿过她早已不存在的躯体，她却忽然想起了真正的寒冷是什么模样——"));
        t.add(VoyageStarFancyText.artLine("§f雪原上的小屋、跳动的炉火，还有那只会刮她鼻尖的、温暖的手。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7她本应害怕的。可胸口的声痕轻轻发烫，"));
        t.add(VoyageStarFancyText.artLine("§7像一粒被雪埋住、却怎么也不肯熄灭的星。"));
        t.add(VoyageStarFancyText.artLine("§e“原来这就是初入寒冬的滋味啊。”她想，“倒也没有那么难熬。”"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7雪落无声。而在这片白茫茫的尽头，似乎有什么正在等她——"));
        t.add(VoyageStarFancyText.artLine("§6一点金光，一缕初煦，像航程开始前落下的第一道预兆。"));
        t.add(VoyageStarFancyText.artLine("§d于是她向前飘去。她的远航，就从这场初雪里，悄然启程。"));
    }

    /**
     * Stage 2 lore. It is reached only through appendStageStory and adds fixed lines in display
     * order.
     */
    private void story2(List<Component> t) {
        t.add(VoyageStarFancyText.artLine("§d§l「 在雪原上 」"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7雪落在爱弥斯的鼻尖上，湿润的凉意让她感觉有些痒痒的，"));
        t.add(VoyageStarFancyText.artLine("§7她盯着湖面看了一会儿，最终还是决定放弃玩水的打算。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7前段时间，她耗费心思努力从湖里面捞出来了几根硕大的狐尾蒲藻当做武器，"));
        t.add(VoyageStarFancyText.artLine("§7和冰原上的雪绒海豹们玩耍。在这场大战中她扮演英雄，海豹们扮演坏蛋——"));
        t.add(VoyageStarFancyText.artLine("§7考虑到这群慵懒温和的生物爬行速度很慢，基本都是爱弥斯大获全胜。"));
        t.add(VoyageStarFancyText.artLine("§7可惜那次玩过了头，狐尾蒲藻的碎块使小屋狼藉满地，"));
        t.add(VoyageStarFancyText.artLine("§7那个人回家之后，在门口沉默了很久。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7自然，爱弥斯挨了一顿训。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7事后那个人似乎对此有些愧疚，觉得自己对孩子凶过了头，"));
        t.add(VoyageStarFancyText.artLine("§7又买了一堆卡带作为补偿和应对措施。这招相当有效，电子游戏的魅力迅速俘虏了爱弥斯，"));
        t.add(VoyageStarFancyText.artLine("§7她就暂时把在现实里大战的事儿抛之脑后了。而在所有的卡带里，"));
        t.add(VoyageStarFancyText.artLine("§7她最喜欢的是《太空战士卡佳》系列。在宇宙中一边旅行一边拯救世界？太棒了！"));
        t.add(VoyageStarFancyText.artLine("§f谁不想扮演一个忧郁、帅气又意志坚定的英雄呢？"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7爱弥斯推开门，那个人正坐在沙发上看书，她高高兴兴地挤过去，举起手柄。"));
        t.add(VoyageStarFancyText.artLine("§f和我玩！女孩的动作传达着这一讯号，于是对方笑着刮了刮女孩的鼻尖，欣然应允。"));
        t.add(VoyageStarFancyText.artLine("§6冬日漫长，但此刻炉火燃烧，一切都温暖平静。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7游戏进行了一段时间，爱弥斯说，今天的任务就做到这里吧，我和你说，"));
        t.add(VoyageStarFancyText.artLine("§7我在地图右侧找到了一个隐藏房间呢！密码是9072，开门之后可以玩拉海洛方块，可好玩儿了。"));
        t.add(VoyageStarFancyText.artLine("§7那个人问，爱弥斯，你不是昨天还着急继续推任务拯救世界吗？"));
        t.add(VoyageStarFancyText.artLine("§f对，她摇晃着脑袋笑着说，但今天我又不想了……而且，要是任务做完了，游戏也就结束了……"));
        t.add(VoyageStarFancyText.artLine("§f我还想和你一起玩更久呢。就算是拯救世界，也是需要休息的，对吧？你要学会劳逸结合啦！"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7那只温暖的手揉了揉她的发顶，带着一丝奇妙的感慨低声道："));
        t.add(VoyageStarFancyText.artLine("§f你说得对，爱弥斯。我会试着这么做的。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§f那……要从现在做起噢？"));
        t.add(VoyageStarFancyText.artLine("§f好，从现在做起。那个人笑了笑。其实……现在我在这里，已经算是在休息。"));
        t.add(VoyageStarFancyText.artLine("§f来吧，我们玩拉海洛方块，你先。"));
    }

    /**
     * Stage 3 lore. It is called once per Ctrl-tier build at stage 3 and appends after the shared
     * header.
     */
    private void story3(List<Component> t) {
        t.add(VoyageStarFancyText.artLine("§d§l「 年轻人们 」"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7虚质逆向工程学的成绩出分的下午，爱弥斯和她的朋友们例常的午饭时间一片愁云惨淡。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7埃拉拉一头鲜艳的红发都有些黯淡，虚弱地哀鸣着，啊，连食堂的饭都不香了……！"));
        t.add(VoyageStarFancyText.artLine("§7在她身边认真咀嚼一碗不明物质的诺娃则说，朋友，虽然这分数的确让人难受，"));
        t.add(VoyageStarFancyText.artLine("§7但我们不能本末倒置——这食堂的饭它本来也不香啊。"));
        t.add(VoyageStarFancyText.artLine("§7琳正因为分数大受打击，塞莱斯特在温声安慰她，"));
        t.add(VoyageStarFancyText.artLine("§7爱弥斯则以神游天外的表情吸了一口她特调过口味的嘻嘻果冻，"));
        t.add(VoyageStarFancyText.artLine("§7和身边几位关系融洽的适格者们进行着漫谈。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7埃拉拉突然扭头看她：爱弥斯！你、你一点都不着急吗？"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7她眨巴眼睛：着急什么？……啊，分数？但这次大家成绩不都差不多嘛，"));
        t.add(VoyageStarFancyText.artLine("§7萨迦教授判分太严格啦，又不是大家真的不行，没事没事。"));
        t.add(VoyageStarFancyText.artLine("§7说到一半，爱弥斯拿出纸巾递给她们中性格最柔软的那位。啊，小琳，擦擦泪——！"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7塞莱斯特接了过去，和其他几个人对视一眼，轻声道：你好像不太在意作为适格者的未来。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7她平常会怎么说呢？大约会找几个话题打打闹闹地糊弄过去，但今天是那个人的生日，"));
        t.add(VoyageStarFancyText.artLine("§7爱弥斯正在思念对方，因此有些忘记在朋友们前掩饰情绪。"));
        t.add(VoyageStarFancyText.artLine("§f适格者……也只是一种可能性嘛，她语调平淡地说，比起这个，有人曾说更希望我能轻松快乐地生活，"));
        t.add(VoyageStarFancyText.artLine("§f我也觉得这样比较好。我的理想没有大家那么厉害啦，懒散的人松弛点也很正常吧？"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§f真的吗？朋友们望着她的眼睛问。"));
        t.add(VoyageStarFancyText.artLine("§f爱弥斯只是回以微笑：真的。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7但并非如此，只是因为那个理想太过沉重、太过傲慢、太过荒谬，"));
        t.add(VoyageStarFancyText.artLine("§7因此不能在平稳的词句中被宣之于口。它每一日都比前一日成长得更加膨大，"));
        t.add(VoyageStarFancyText.artLine("§7在爱弥斯的心灵中扎入根须，但她视之不见，因为她已经接受了那句嘱托。"));
        t.add(VoyageStarFancyText.artLine("§7如果日复一日的快乐就是好的，那就让她这么一直快乐下去吧！她会信守承诺，除非……"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7思绪被打断，埃拉拉在她的脸颊上狠狠捏了一把。"));
        t.add(VoyageStarFancyText.artLine("§f怎么啦？爱弥斯皱着脸含混不清地说道。"));
        t.add(VoyageStarFancyText.artLine("§f心口不一的坏人，她的朋友抱怨道，好了好了不问你了，下午图书馆复习一起去吗？"));
        t.add(VoyageStarFancyText.artLine("§f她点头道：当然~"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§6爱弥斯笑着和朋友们打闹作一团，慢悠悠走向电梯。她们都还很年轻，并不急于一时去寻找答案，"));
        t.add(VoyageStarFancyText.artLine("§6在这所满载着天才的学院中，拥有无限可能的未来。"));
    }

    /**
     * Stage 4 lore. It is appended in the same way after the stage header and an empty line.
     */
    private void story4(List<Component> t) {
        t.add(VoyageStarFancyText.artLine("§d§l「 唯不可见者可见 」"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7爱弥斯走到镜子前，镜面并未映照出她的影子。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7在她死后，整个世界就与之错开了。适格者们曾讨论过人的本质是什么，"));
        t.add(VoyageStarFancyText.artLine("§7埃拉拉说是爱，诺娃说是记忆，塞莱斯特说是自我，琳说是信仰……"));
        t.add(VoyageStarFancyText.artLine("§f不对，爱弥斯想，人的本质是频率。以她现在的情况而言，她只能这么去理解。"));
        t.add(VoyageStarFancyText.artLine("§7是因为和隧者共鸣，因此她的存在性质也被改变了？她的躯体已经在模拟驾驶舱中被撕碎，"));
        t.add(VoyageStarFancyText.artLine("§7她应该死了，却仍旧存在……不过，她现在已经不再去想存在的本质是什么这种问题了。"));
        t.add(VoyageStarFancyText.artLine("§7尽管对一个电子幽灵而言，漫长的时间足够去思考任何问题。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§6但爱弥斯现在知道了更重要的事。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7在她进入高悬天际的隧者炉芯后，她看到了藏在其中的那条讯息。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§f原来是这样，她想，原来是这样。所以这条讯息从未被读到，因为在最初它就已经被放置在了无法被查阅的地方，"));
        t.add(VoyageStarFancyText.artLine("§f只有此时身为隧者共鸣者的她才能看见。整个地下空洞都仰赖着这“太阳”生存，拉海洛人自然不会有机会知晓。"));
        t.add(VoyageStarFancyText.artLine("§7她该高兴吗？以这条讯息的内容而言，她将有机会实现自己的愿景——"));
        t.add(VoyageStarFancyText.artLine("§7但这的确又像个阴差阳错的玩笑，因为那并不是她想象中的实现方式。可这是只有她能做到的事。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§e如果有我能做的事，我就会去做。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7……对，是该这样。爱弥斯想起那个人，在心里为自己加油。"));
        t.add(VoyageStarFancyText.artLine("§7她觉得自己可以再勇敢些，再坚定些。当然，现在还不够，但没关系，还有时间去做准备。"));
        t.add(VoyageStarFancyText.artLine("§7从这方面而言，她已经受到了命运的优待。想着想着，她不禁轻轻哼起歌来。"));
        t.add(VoyageStarFancyText.artLine("§7可惜，飞行雪绒的曲子没法再更新了，如果能预料到明天，她会写完那首歌的。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§8镜面没有映出她的面孔，因此爱弥斯并未看到，她脸上的微笑像是被一划被蜡笔涂歪的痕迹，"));
        t.add(VoyageStarFancyText.artLine("§8在末端戛然而止。"));
    }

    /**
     * Stage 5 lore. These are fixed lines with formatting codes inside the text, each passed
     * through artLine.
     */
    private void story5(List<Component> t) {
        t.add(VoyageStarFancyText.artLine("§d§l「 问我何所惧，问我何所忧 」"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§8寂静。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7她转过身，看到了那只“眼睛”。啊，是的，形似眼睛，但爱弥斯知道那不是。"));
        t.add(VoyageStarFancyText.artLine("§7黑洞？也许人类可以用自己所知的东西去这么称呼，但在她的眼中，在已经与隧者共鸣的她眼中，"));
        t.add(VoyageStarFancyText.artLine("§7那是某种在不断漫溢发生的“现象”。被其吞噬和笼罩的东西失去存在，深空联合称其为虚质——"));
        t.add(VoyageStarFancyText.artLine("§7那就这么叫吧，对于处在比之更低维度的生物而言，总要有个称呼。"));
        t.add(VoyageStarFancyText.artLine("§7这就和人类叫它“阿列夫一”是同样的道理。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7爱弥斯已经不止一次和它“对视”了。对于在虚质空间和外部不断往返的她而言，"));
        t.add(VoyageStarFancyText.artLine("§7这是必然会遭遇的事，只能习惯。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7直到前不久为止，她都还是会受到一定的影响。虚无，对死亡的渴望，无意义，寂静的宇宙……"));
        t.add(VoyageStarFancyText.artLine("§7凝视阿列夫一带来的负面影响，就连身为死者的她都难以避免。但现在，"));
        t.add(VoyageStarFancyText.artLine("§7在爱弥斯于那被吞噬的文明的残骸中探索后，她看着那只巨大的，超越了时间与空间的眼睛，"));
        t.add(VoyageStarFancyText.artLine("§c只听到了自己趋近疯狂的大笑声。"));
        t.add(VoyageStarFancyText.artLine("§c这就是那个人一直追寻的东西吗？笑声从她的喉咙中沉闷地响起。这就是真相？"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§c真荒谬。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7一切自年幼时萌发的愿景和理想，意义都因此消解。爱弥斯忽然觉得很累，"));
        t.add(VoyageStarFancyText.artLine("§7但在疲惫之后，又有一丝萦绕不去的伤心和担忧钻进她的心魂。那个人该怎么办呢？"));
        t.add(VoyageStarFancyText.artLine("§7那个人知道这些事吗？如果知道，爱弥斯不敢想象对方一直以来是抱持着何种感情在世间行走。"));
        t.add(VoyageStarFancyText.artLine("§7如果不知道……那她就应该把这一切都藏起来，都砸碎，都销毁……"));
        t.add(VoyageStarFancyText.artLine("§c她的心中一半是冰冷的担忧，一半是燃烧的怒火。生平第一次，她知晓了何为仇恨。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§8那只被爱弥斯造出的纸飞机幻影，在她的掌心被揉皱成一团纸屑，落向无尽的虚空。"));
    }

    /**
     * Stage 6 lore. It is appended in display order.
     */
    private void story6(List<Component> t) {
        t.add(VoyageStarFancyText.artLine("§d§l「 一切未曾说出的 」"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7爱弥斯慢慢踏着楼梯向上，回到了桌边。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7因为刚才那个梦醒来后，她也睡不着了。事实上，她本就无需睡眠，梦也更像是记忆以另一种形式进行重播。"));
        t.add(VoyageStarFancyText.artLine("§7明天她和【TA】就会抵达隧者脚下，她不太确定会发生什么，因此想要做好准备。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7话语是意义的准备，因此她想把一些想和【TA】说，却在此刻还无法宣之于口的话记录来下。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7该说些什么好呢？也许应该把这么多年发生的事情，都告诉对方。"));
        t.add(VoyageStarFancyText.artLine("§7大事小事，欢乐和忧伤，无关紧要的一切，关系世界命运的一切……"));
        t.add(VoyageStarFancyText.artLine("§7或者，也可以小小的责备对方一下，因为时间已经过去了很久，对方缺席了太久，她要分享的东西也堆积得太多。"));
        t.add(VoyageStarFancyText.artLine("§7如果这些都不太对，那么就把这次公路片之旅画下来，就像以前那样。"));
        t.add(VoyageStarFancyText.artLine("§7她说了又删，删了又说，最后只留下了一小段内容。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§e“我知道，只要抬头，那颗星总能找到我。”"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7爱弥斯在房间中的电子设备里留下了这段话，等待它在更久一些之后的时间被发现，或者永远不被发现。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7此刻，她也的确没有更多想要的东西了。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7【TA】现在看起来还挺快乐的，这比任何事都要好。如果可以，那就永远隐瞒下去吧，"));
        t.add(VoyageStarFancyText.artLine("§7只要那个人能得到幸福，其他事情她都可以付之一笑。她可以做个自私的人，也可以做个无私的人，"));
        t.add(VoyageStarFancyText.artLine("§7可面对家人，人难免都会护短，爱弥斯也不能免俗。真相又有什么重要的呢？"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§6只要【TA】能自由而快乐地活着就好。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7爱弥斯想着想着，忽然意识到这和过去束缚过她的那句嘱托并无区别。她忍不住笑了一下。"));
        t.add(VoyageStarFancyText.artLine("§8此刻万籁俱寂，雪无声地落在天地间，于消融前等待着春日的降临。"));
    }

    /**
     * Stage 7 lore, the highest stage with a story of its own. Higher stages get the placeholder.
     */
    private void story7(List<Component> t) {
        t.add(VoyageStarFancyText.artLine("§d§l「 星海无垠 」"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7最后的最后，虚质退潮，那只俯瞰万物的眼睛，轻轻阖上了。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7她站在星海的尽头回望。那条航迹从雪原小屋的炉火起，"));
        t.add(VoyageStarFancyText.artLine("§7穿过金粉色的初煦、雪绒般的音符，穿过静默中延展的炽烈，"));
        t.add(VoyageStarFancyText.artLine("§7掠过无垠的电子海，一路亮到了这里——亮到星海的尽处。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7她已经没有遗憾了。该说的话早已留在那台设备里，该守护的人，"));
        t.add(VoyageStarFancyText.artLine("§6此刻正自由而快乐地活着。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7没有空气的星海里本该没有风，可她仍想象得到那阵暖意——"));
        t.add(VoyageStarFancyText.artLine("§f像春风，像那只曾无数次揉过她发顶的、温暖的手。"));
        t.add(VoyageStarFancyText.artLine("§e“祝颂你的旅途。”她轻声说，不知是对那个人，还是对自己。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§7远航星在她掌心亮起第七次，化作一道温柔的光，汇入了星辰大海。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§b从此，星海里多了一颗永远航行的星。"));
        t.add(VoyageStarFancyText.artLine("§b它会找到每一个在寒冬里启程的人，穿过漫长的夜，为他们照亮前路。"));
        t.add(VoyageStarFancyText.artLine(""));
        t.add(VoyageStarFancyText.artLine("§d愿你我都能——远航至星海尽处，再被春风，温柔地接住。"));
    }

    /* ====================================================
       静态查找
       ==================================================== */

    /**
     * 在玩家 Curios 槽位中查找远航星物品。
     */
    public static ItemStack findEquipped(Player player) {
        // Asks Curios for the player's equipped handler. If it is absent or resolves to nothing,
        // the result is the f_41583_ stack.
        LazyOptional<IItemHandlerModifiable> curioOpt = CuriosApi.getCuriosHelper().getEquippedCurios(player);
        if (curioOpt.isPresent()) {
            IItemHandlerModifiable slots = curioOpt.resolve().orElse(null);
            if (slots == null) return ItemStack.f_41583_;
            // Slots are scanned in index order and the first matching stack is returned, so only
            // the lowest-index copy is seen when several are worn.
            for (int i = 0; i < slots.getSlots(); i++) {
                ItemStack s = slots.getStackInSlot(i);
                if (s.m_150930_(ModItems.VOYAGE_STAR.get())) {
                    return s;
                }
            }
        }
        // Reached when no Curios handler is present or no slot holds the item.
        return ItemStack.f_41583_;
    }

    /**
     * 找到玩家持有的远航星 —— 已装备在 Curios 槽位优先；否则查找物品栏内的实物。
     */
    public static ItemStack findOwned(Player player) {
        // An equipped copy takes priority, so a worn stack's stage wins over any copy carried in
        // the inventory.
        ItemStack equipped = findEquipped(player);
        if (!equipped.m_41619_()) return equipped;
        // Falls back to scanning the inventory from index 0 up to m_6643_ and returns the first
        // matching stack.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_150930_(ModItems.VOYAGE_STAR.get())) {
                return s;
            }
        }
        // Returns f_41583_ when the item is neither worn nor carried.
        return ItemStack.f_41583_;
    }
}
