/*
 * Registers named text styles with the icylib fancy-text registry and builds components that point
 * at them through "{{style}}" prefixes. register() adds one name style plus sixteen stripe-sweep
 * styles, one per legacy color code. artLine() splits a section-sign formatted string into runs of
 * equal color and formatting, and tags each run with the sweep style for its color. register() is
 * synchronized and guarded by a flag, so repeated calls add nothing. The styles must be registered
 * before the tags can resolve.
 */
package com.symetec.item;

import com.icylib.fancytext.ColorUtil;
import com.icylib.fancytext.FancyTextEffects;
import com.icylib.fancytext.FancyTextRegistry;
import com.icylib.fancytext.FancyTextStyle;
import com.icylib.fancytext.StarfieldConfig;
import com.icylib.fancytext.TooltipBackground;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Fancy text styles for the Voyage Star: a name style plus one stripe-sweep style per vanilla color.
 */
public final class VoyageStarFancyText {
    public static final String NAME_STYLE = "icy_modspack:voyage_star";
    private static final String SWEEP_PREFIX = "icy_modspack:voyage_sweep_";

    /**
     * Index i matches legacy code hex digit i, so entry 12 (0xFF5555) is the color for code 'c'.
     */
    private static final int[] VANILLA_RGB = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA,
            0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF,
            0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private static final char SECTION = '\u00A7';
    private static volatile boolean registered;

    private VoyageStarFancyText() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        FancyTextRegistry.register(NAME_STYLE, FancyTextStyle.builder(0x88BBFF)
                .effect(FancyTextEffects.stripeSweep(0xFFFFFF, 10.0F, 7.0F, 20.0F, true))
                .tooltipBackground(TooltipBackground.starrySky(StarfieldConfig.COOL_WHITE))
                .build());

        for (int i = 0; i < VANILLA_RGB.length; i++) {
            int base = VANILLA_RGB[i];
            // The alpha bits are set to full before lerping 60% toward white and then masked off
            // again. White (index 15) uses the fixed blue accent instead, since lerping white
            // toward white would not change it.
            int accent = i == 15 ? 0x88BBFF : (ColorUtil.lerpColor(0xFF000000 | base, 0xFFFFFFFF, 0.60F) & 0x00FFFFFF);
            // Integer.toHexString gives lowercase suffixes, for example i=10 gives "a", which
            // matches the lowercased codes flushRun appends to the same prefix.
            FancyTextRegistry.register(SWEEP_PREFIX + Integer.toHexString(i), FancyTextStyle.builder(base)
                    .effect(FancyTextEffects.stripeSweep(accent, 10.0F, 6.0F, 22.0F, true))
                    .build());
        }
    }

    public static MutableComponent artName(String text) {
        // The "{{style}}" prefix is the marker the fancy-text registry uses to look up NAME_STYLE.
        return Component.m_237113_("{{" + NAME_STYLE + "}}" + text);
    }

    /**
     * Converts a simple Minecraft-legacy formatted art line into a Component tree whose colored
     * runs are tagged with vanilla-color sweep styles. Bold/italic/underline/
     * strikethrough/obfuscated formatting from the source line is preserved.
     */
    public static MutableComponent artLine(String legacy) {
        MutableComponent out = Component.m_237119_();
        if (legacy == null || legacy.isEmpty()) {
            return out;
        }

        // Text before any code uses gray '7', and §r returns to the same value.
        char color = '7';
        boolean bold = false;
        boolean italic = false;
        boolean underline = false;
        boolean strike = false;
        boolean obfuscated = false;
        StringBuilder run = new StringBuilder();

        for (int i = 0; i < legacy.length(); i++) {
            char c = legacy.charAt(i);
            // A section sign in the final position has no code after it, so it falls through and
            // is kept as text.
            if (c == SECTION && i + 1 < legacy.length()) {
                char code = Character.toLowerCase(legacy.charAt(i + 1));
                // The pending run is flushed before any recognized code, so earlier text keeps its
                // old style; for "§cAB§lC", "AB" is flushed in plain 'c' and "C" later in bold
                // 'c'.
                if (isColorCode(code) || "rlonmk".indexOf(code) >= 0) flushRun(out, run, color, bold, italic, underline, strike, obfuscated);
                if (isColorCode(code)) {
                    color = code;
                    // A color code clears all formatting flags, so "§c§lX" is bold but "§l§cX" is
                    // not.
                    bold = italic = underline = strike = obfuscated = false;
                    i++;
                } else if (code == 'r') {
                    color = '7';
                    bold = italic = underline = strike = obfuscated = false;
                    i++;
                } else if (code == 'l') {
                    bold = true;
                    i++;
                } else if (code == 'o') {
                    italic = true;
                    i++;
                } else if (code == 'n') {
                    underline = true;
                    i++;
                } else if (code == 'm') {
                    strike = true;
                    i++;
                } else if (code == 'k') {
                    obfuscated = true;
                    i++;
                } else {
                    // For an unrecognized code, the section sign is kept, and the following
                    // character is appended as ordinary text on the next iteration.
                    run.append(c);
                }
            } else {
                run.append(c);
            }
        }
        // Flushes the trailing run, which no later code would otherwise emit.
        flushRun(out, run, color, bold, italic, underline, strike, obfuscated);
        return out;
    }

    private static void flushRun(MutableComponent out, StringBuilder run, char color, boolean bold, boolean italic,
                                 boolean underline, boolean strike, boolean obfuscated) {
        if (run.length() == 0) {
            return;
        }
        // Color comes only from the sweep style tag; the formats below add only the decoration
        // flags.
        MutableComponent seg = Component.m_237113_("{{" + SWEEP_PREFIX + color + "}}" + run.toString());
        List<ChatFormatting> formats = new ArrayList<>(5);
        if (bold) formats.add(ChatFormatting.BOLD);
        if (italic) formats.add(ChatFormatting.ITALIC);
        if (underline) formats.add(ChatFormatting.UNDERLINE);
        if (strike) formats.add(ChatFormatting.STRIKETHROUGH);
        if (obfuscated) formats.add(ChatFormatting.OBFUSCATED);
        if (!formats.isEmpty()) {
            seg.m_130944_(formats.toArray(new ChatFormatting[0]));
        }
        out.m_7220_(seg);
        // Clears the shared builder so the next run starts empty.
        run.setLength(0);
    }

    private static boolean isColorCode(char code) {
        return (code >= '0' && code <= '9') || (code >= 'a' && code <= 'f');
    }
}
