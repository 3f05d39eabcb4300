/*
 * Provides static client-only helpers for tooltip code: modifier-key checks, the local player and
 * a check on it, and whether the selected language code starts with zh. Each helper is marked
 * @OnlyIn(Dist.CLIENT), so callers must stay on the client side.
 */
package com.symetec.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class ClientTooltipHelper {
    /**
     * The private constructor keeps this a static-only holder.
     */
    private ClientTooltipHelper() {
    }

    @OnlyIn(Dist.CLIENT)
    public static boolean hasShiftDown() {
        return Screen.m_96638_();
    }

    @OnlyIn(Dist.CLIENT)
    public static boolean hasControlDown() {
        return Screen.m_96637_();
    }

    @OnlyIn(Dist.CLIENT)
    public static Player getClientPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        // Returns null when there is no Minecraft instance; otherwise returns whatever f_91074_
        // holds, which may itself be null.
        return mc != null ? mc.f_91074_ : null;
    }

    @OnlyIn(Dist.CLIENT)
    public static boolean isClientPlayerCreative() {
        Player player = getClientPlayer();
        // A missing player yields false rather than an exception.
        return player != null && player.m_7500_();
    }

    @OnlyIn(Dist.CLIENT)
    public static boolean isChineseLanguage() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            return false;
        }
        String lang = mc.m_91102_().m_264236_();
        // Every language code beginning with zh matches, whatever its region suffix; a null code
        // gives false.
        return lang != null && lang.startsWith("zh");
    }
}
