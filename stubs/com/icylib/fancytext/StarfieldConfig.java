// Stand-in for icylib's StarfieldConfig (com.icylib.fancytext.StarfieldConfig): look of a starry tooltip background.
package com.icylib.fancytext;

public record StarfieldConfig(int backgroundColor, int starColor, int starCount) {
    public static final StarfieldConfig COOL_WHITE = new StarfieldConfig(0xF0080C1C, 0xFFE8F0FF, 40);
}
