// Stand-in for icylib's ColorUtil (com.icylib.fancytext.ColorUtil): ARGB colour maths.
package com.icylib.fancytext;

public final class ColorUtil {
    private ColorUtil() {
    }

    /** Blends each ARGB channel from a (t = 0) to b (t = 1). */
    public static int lerpColor(int a, int b, float t) {
        float f = Math.max(0.0F, Math.min(1.0F, t));
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int ca = (a >>> shift) & 0xFF;
            int cb = (b >>> shift) & 0xFF;
            out |= (Math.round(ca + (cb - ca) * f) & 0xFF) << shift;
        }
        return out;
    }
}
