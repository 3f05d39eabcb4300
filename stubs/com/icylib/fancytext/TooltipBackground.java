// Stand-in for icylib's TooltipBackground (com.icylib.fancytext.TooltipBackground): a tooltip background kind.
package com.icylib.fancytext;

public record TooltipBackground(String kind, StarfieldConfig starfield) {
    public static TooltipBackground starrySky(StarfieldConfig config) {
        return new TooltipBackground("starry_sky", config);
    }
}
