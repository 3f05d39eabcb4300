/*
 * Registers the icy_contracts command tree on the Forge bus. The stage subcommand writes a new
 * stage to the star the player owns. The info subcommand uses getLookedAtLivingEntity to find the
 * living entity the player looks at within 30 blocks, then prints its juBao, ganShe and offset
 * values from VoyageStarEventHandler. Both first resolve the executing player and report failures
 * to the source with result 0; success returns 1.
 */
package com.symetec.command;

import com.symetec.event.VoyageStarEventHandler;
import com.symetec.item.VoyageStarItem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 注册 Icy Contracts 指令。
 *
 * <ul>
 *   <li>{@code /icy_contracts voyage_star stage <stage>} — 将玩家持有的远航星设为指定阶段</li>
 *   <li>{@code /icy_contracts voyage_star info} — 显示玩家准星 30 格内目标的远航星状态</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "icy_contracts", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModCommands {

    /**
     * Reach in blocks for the info lookup, also printed as an integer in the no-target message.
     */
    private static final double INFO_REACH = 30.0;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.m_82127_("icy_contracts")
                .then(Commands.m_82127_("voyage_star")

                        // /icy_contracts voyage_star stage <stage>
                        .then(Commands.m_82127_("stage").requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("stage", IntegerArgumentType.integer(0))
                                        .executes(ctx -> setVoyageStarStage(ctx,
                                                IntegerArgumentType.getInteger(ctx, "stage")))))

                        // /icy_contracts voyage_star info
                        .then(Commands.m_82127_("info")
                                .executes(ModCommands::showVoyageStarTargetInfo))));
    }

    // ══════════════════════════════════════════════════════════════════════════
    // → 设置远航星阶段
    // ══════════════════════════════════════════════════════════════════════════

    private static int setVoyageStarStage(CommandContext<CommandSourceStack> ctx, int stage) {
        ServerPlayer player;
        // Getting the player throws for a non-player source such as the console; the catch turns
        // that into an error message and result 0.
        try {
            player = ctx.getSource().m_81375_();
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("该指令只能由玩家执行"));
            return 0;
        }
        // Looks the star up with findOwned, whereas the HUD reads it with findEquipped.
        ItemStack star = VoyageStarItem.findOwned(player);
        if (star.m_41619_()) {
            ctx.getSource().m_81352_(Component.m_237113_("你没有远航星饰品，无法修改阶段"));
            return 0;
        }
        VoyageStarItem.setStage(star, stage);

        String name = VoyageStarItem.getStageName(stage);
        // getStageName may return null; then only the ordinal name is shown, otherwise the name
        // follows in full-width brackets.
        String label = VoyageStarItem.getStageOrdinalName(stage)
                + (name != null ? "（" + name + "）" : "");
        // The true flag lets this feedback go to the log and other operators, while the info lines
        // pass false and stay with the caller.
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a远航星阶段已设置为 " + label), true);
        return 1;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // ← 查看远航星目标状态
    // ══════════════════════════════════════════════════════════════════════════

    private static int showVoyageStarTargetInfo(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player;
        try {
            player = ctx.getSource().m_81375_();
        } catch (Exception e) {
            ctx.getSource().m_81352_(Component.m_237113_("该指令只能由玩家执行"));
            return 0;
        }

        LivingEntity target = VoyageStarEventHandler.getLookedAtLivingEntity(player, INFO_REACH);
        if (target == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§c准星 " + (int) INFO_REACH + " 格内没有指向任何生物"));
            return 0;
        }

        // Values are read into locals before any output, and the feedback suppliers below capture
        // these locals in their lambdas.
        int     juBao     = VoyageStarEventHandler.getJuBaoStacks(target);
        int     ganShe    = VoyageStarEventHandler.getGanSheValue(target);
        boolean offset    = VoyageStarEventHandler.hasOffset(target);
        long    offsetTicks = VoyageStarEventHandler.getOffsetRemainingTicks(target);
        String  targetName  = target.m_7755_().getString();

        ctx.getSource().m_288197_(() -> Component.m_237113_("§b===== 远航星·目标状态 ====="), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("§7目标：§f" + targetName), false);

        // The denominators 6 and 100 are fixed text here, not the stage-based caps the HUD uses.
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§c[聚爆] §7层数：§f" + juBao + " §7/ 6"), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§b[干涉值] §7：§f" + ganShe + " §7/ 100"), false);

        if (offset) {
            // Ticks are divided by 20 to give seconds, e.g. 30 remaining ticks prints 1.5.
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "§d[震谐·偏移] §a生效中 §7（剩余 §f" + String.format("%.1f", offsetTicks / 20.0) + " §7秒）"), false);
        } else {
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "§d[震谐·偏移] §8未触发"), false);
        }
        return 1;
    }

}
