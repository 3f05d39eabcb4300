// Stand-in for icylib's fancy-text effect type (com.icylib.fancytext): recolours a character of styled text.
package com.icylib.fancytext;

public interface FancyTextEffect {
    /** The RGB colour of the character at index, given the style's base colour and the time in ticks. */
    int colorAt(int baseColor, int index, float ticks);
}
