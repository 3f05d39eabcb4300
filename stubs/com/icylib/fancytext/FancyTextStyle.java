// Stand-in for icylib's FancyTextStyle (com.icylib.fancytext.FancyTextStyle): base colour, effects, tooltip background.
package com.icylib.fancytext;

import java.util.ArrayList;
import java.util.List;

public record FancyTextStyle(int baseColor, List<FancyTextEffect> effects, TooltipBackground tooltipBackground) {
    public static Builder builder(int baseColor) {
        return new Builder(baseColor);
    }

    /** Colour of the character at index at the given time: each effect in turn recolours it. */
    public int colorAt(int index, float ticks) {
        int c = baseColor;
        for (FancyTextEffect e : effects) c = e.colorAt(c, index, ticks);
        return c;
    }

    public static final class Builder {
        private final int baseColor;
        private final List<FancyTextEffect> effects = new ArrayList<>();
        private TooltipBackground tooltipBackground;

        private Builder(int baseColor) {
            this.baseColor = baseColor;
        }

        public Builder effect(FancyTextEffect effect) {
            effects.add(effect);
            return this;
        }

        public Builder tooltipBackground(TooltipBackground background) {
            this.tooltipBackground = background;
            return this;
        }

        public FancyTextStyle build() {
            return new FancyTextStyle(baseColor, List.copyOf(effects), tooltipBackground);
        }
    }
}
