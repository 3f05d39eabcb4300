// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui.GuiGraphics): records what is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** One drawing call: kind "fill" (x1, y1, x2, y2, color) or "text" (x, y, color, text, shadow). */
    public record Draw(String kind, int x1, int y1, int x2, int y2, int color, String text, boolean shadow) {
    }

    public final List<Draw> draws = new ArrayList<>();

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { // fill
        draws.add(new Draw("fill", x1, y1, x2, y2, color, null, false));
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { // drawString
        int end = x + font.m_92852_(text) + (shadow ? 1 : 0);
        draws.add(new Draw("text", x, y, end, y + font.f_92710_, color, text.getString(), shadow));
        return end;
    }
}
