// Stand-in for Minecraft's Font (net.minecraft.client.gui.Font): text width from the text itself, fixed line height.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class Font {
    public final int f_92710_ = 9; // lineHeight

    public int m_92852_(FormattedText text) { // width
        return width(text instanceof Component c ? c.getString() : String.valueOf(text));
    }

    /** Width of plain text: § codes take no room, wide (CJK and symbol) characters 9 px, space 4 px, others 6 px. */
    public int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\u00A7') {
                if (i < s.length()) i++;
                continue;
            }
            // Fixed widths here; Minecraft measures each glyph.
            w += cp == ' ' ? 4 : cp >= 0x2E80 ? 9 : 6;
        }
        return w;
    }
}
