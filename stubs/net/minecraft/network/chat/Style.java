// Stand-in for Minecraft's Style (net.minecraft.network.chat.Style): colour and format flags of a component.
package net.minecraft.network.chat;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    @Nullable private final ChatFormatting color;
    /**
     * Plain booleans here, so unset equals false; Minecraft keeps nullable Booleans and also
     * click, hover, insertion and font fields, which this stub lacks.
     */
    private final boolean bold, italic, underlined, strikethrough, obfuscated;

    private Style(@Nullable ChatFormatting color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated) {
        this.color = color; this.bold = bold; this.italic = italic;
        this.underlined = underlined; this.strikethrough = strikethrough; this.obfuscated = obfuscated;
    }

    /**
     * Returns the ChatFormatting itself in this stub, whereas Minecraft's Style returns a
     * TextColor.
     */
    @Nullable public ChatFormatting getColor() { return color; }
    public boolean isBold() { return bold; }
    public boolean isEmpty() { return equals(EMPTY); }

    /** A colour replaces the colour; a format sets its flag; RESET gives EMPTY. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case RESET -> EMPTY;
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            default -> new Style(f, bold, italic, underlined, strikethrough, obfuscated);
        };
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && s.color == color && s.bold == bold && s.italic == italic
                && s.underlined == underlined && s.strikethrough == strikethrough && s.obfuscated == obfuscated;
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated); }
    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
