/*
 * Draws a side panel on the client HUD showing the Voyage Star target. After the hotbar overlay
 * renders, it requires a player and a world, a client options flag that is off, and a valid
 * HudState entity id that resolves to a live LivingEntity. The player must also wear a star at
 * stage 1 or higher. The stage picks the caps for the two bars. render then lays out the title,
 * name, two counters with bars and the offset line, all read from the shared static HudState
 * fields.
 */
package com.symetec.client;

import com.symetec.SymeTec;
import com.symetec.event.VoyageStarEventHandler;
import com.symetec.item.VoyageStarItem;
import com.symetec.network.VoyageStarTargetSyncPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = SymeTec.MODID, value = Dist.CLIENT)
public class VoyageStarTargetHud {

    private static final int PANEL_X        = 6;
    private static final int BAR_WIDTH      = 96;
    private static final int LINE           = 10;

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Post fires once for every overlay, so filtering on the hotbar type draws the panel once
        // per frame instead of once per overlay.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91066_.f_92062_) return;

        // HudState is shared static state; a cleared valid flag or a negative id means there is no
        // target to show.
        if (!VoyageStarTargetSyncPacket.HudState.valid
                || VoyageStarTargetSyncPacket.HudState.entityId < 0) return;

        Entity entity = mc.f_91073_.m_6815_(VoyageStarTargetSyncPacket.HudState.entityId);
        // The id may point to an entity that is not loaded, not living or dead, and each of these
        // cases skips rendering.
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) return;

        ItemStack star = VoyageStarItem.findEquipped(mc.f_91074_);
        if (star.m_41619_() || VoyageStarItem.getStage(star) < 1) return;

        // Both caps depend on stage, so the bar fractions rescale whenever the stage changes.
        int stage    = VoyageStarItem.getStage(star);
        int juBaoCap = VoyageStarEventHandler.getJuBaoCap(stage);
        int ganSheMax = VoyageStarEventHandler.getGanSheThreshold(stage);

        render(event.getGuiGraphics(), mc, event.getWindow().m_85446_(), target, juBaoCap, ganSheMax);
    }

    private static void render(GuiGraphics g, Minecraft mc, int screenHeight,
                                LivingEntity target, int juBaoCap, int ganSheMax) {
        Font font = mc.f_91062_;
        int x = PANEL_X;
        // The panel starts a quarter of the way down, e.g. y = 60 on a 240-high scaled screen.
        int y = screenHeight / 4;

        // ── 文本行组件 ─────────────────────────────────────────────────────
        Component title = Component.m_237113_("✦ 远航星 · 目标")
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD);
        Component name = Component.m_237113_("目标：").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(target.m_7755_().getString()).m_130940_(ChatFormatting.WHITE));

        Component juBao = Component.m_237113_("[聚爆] ")
                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(VoyageStarTargetSyncPacket.HudState.juBao
                        + " / " + juBaoCap).m_130940_(ChatFormatting.WHITE));

        Component ganShe = Component.m_237113_("[干涉值] ")
                .m_130944_(ChatFormatting.BLUE, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(VoyageStarTargetSyncPacket.HudState.ganShe
                        + " / " + ganSheMax).m_130940_(ChatFormatting.WHITE));

        Component offset;
        if (VoyageStarTargetSyncPacket.HudState.offset) {
            // Remaining offset time is held in ticks and shown in seconds at 20 ticks each, e.g.
            // 50 ticks prints 2.5s.
            offset = Component.m_237113_("[震谐·偏移] ")
                    .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_("生效中 "
                            + String.format("%.1f", VoyageStarTargetSyncPacket.HudState.offsetTicks / 20.0)
                            + "s").m_130940_(ChatFormatting.GREEN));
        } else {
            offset = Component.m_237113_("[震谐·偏移] ").m_130940_(ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_("未触发").m_130940_(ChatFormatting.GRAY));
        }

        // ── 自适应面板宽度 ──────────────────────────────────────────────────
        int maxText = Math.max(Math.max(font.m_92852_(title), font.m_92852_(name)),
                        Math.max(Math.max(font.m_92852_(juBao), font.m_92852_(ganShe)),
                                 font.m_92852_(offset)));
        // Width fits the widest line or the 96-pixel bar, whichever is larger, plus 8 padding:
        // widest text 120 gives 128, and text of 50 gives 104.
        int panelW = Math.max(maxText, BAR_WIDTH) + 8;
        int top    = y - 3;
        // Fixed height covers the stacked rows: text at y, y+11 and y+22, bar at y+32, text at
        // y+38, bar at y+48 and text at y+54. With the top at y-3, the panel ends at y+65.
        int panelH = 68;

        // The translucent black backdrop is drawn before any text so that every line sits on top
        // of it.
        g.m_280509_(x - 3, top, x - 3 + panelW, top + panelH, 0x90000000);

        // ── 逐行渲染 ──────────────────────────────────────────────────────
        g.m_280614_(font, title, x, y, 0xFFFFFFFF, true);
        y += LINE + 1;
        g.m_280614_(font, name, x, y, 0xFFFFFFFF, true);
        y += LINE + 1;

        // 聚爆：红
        g.m_280614_(font, juBao, x, y, 0xFFFFFFFF, true);
        y += LINE;
        // Fill fraction is stacks over cap, e.g. 3 of 6 gives 0.5. A cap of 0 yields infinity or
        // NaN, which drawBar clamps to full or rounds to empty.
        drawBar(g, x, y, BAR_WIDTH,
                (float) VoyageStarTargetSyncPacket.HudState.juBao / juBaoCap, 0xFFFF5555);
        // The bar is 3 pixels high, and the 6-pixel step leaves a gap before the next text line.
        y += 6;

        // 干涉值：蓝
        g.m_280614_(font, ganShe, x, y, 0xFFFFFFFF, true);
        y += LINE;
        drawBar(g, x, y, BAR_WIDTH,
                (float) VoyageStarTargetSyncPacket.HudState.ganShe / ganSheMax, 0xFF5599FF);
        y += 6;

        // 震谐偏移
        g.m_280614_(font, offset, x, y, 0xFFFFFFFF, true);
    }

    /**
     * Draws a 3-pixel track across the full width, then overlays the fill. frac is clamped to
     * 0..1, so 0.5 over 96 fills 48 pixels and any value above 1 fills the whole track.
     */
    private static void drawBar(GuiGraphics g, int x, int y, int width,
                                 float frac, int fillColor) {
        frac = Math.max(0, Math.min(1, frac));
        g.m_280509_(x, y, x + width, y + 3, 0x50FFFFFF);
        int fillW = Math.round(width * frac);
        // Skipped at zero width so no empty rectangle is drawn over the track.
        if (fillW > 0) g.m_280509_(x, y, x + fillW, y + 3, fillColor);
    }
}
