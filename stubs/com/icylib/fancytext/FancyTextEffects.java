// Stand-in for icylib's FancyTextEffects (com.icylib.fancytext.FancyTextEffects): the effects the mod builds.
package com.icylib.fancytext;

public final class FancyTextEffects {
    private FancyTextEffects() {
    }

    /** A band of accent colour, width characters wide, sweeping along the text at speed characters per second,
     *  starting again every period characters of travel; loop = keep sweeping. */
    public record StripeSweep(int accentColor, float width, float speed, float period, boolean loop)
            implements FancyTextEffect {
        @Override
        public int colorAt(int baseColor, int index, float ticks) {
            float travelled = ticks / 20.0F * speed;
            if (!loop && travelled > period) return baseColor;
            float head = loop ? travelled % period : travelled;
            float d = Math.abs(index - head);
            if (d >= width / 2.0F) return baseColor;
            float t = 1.0F - d / (width / 2.0F);
            return ColorUtil.lerpColor(0xFF000000 | baseColor, 0xFF000000 | accentColor, t) & 0x00FFFFFF;
        }
    }

    public static FancyTextEffect stripeSweep(int accentColor, float width, float speed, float period, boolean loop) {
        return new StripeSweep(accentColor, width, speed, period, loop);
    }
}
