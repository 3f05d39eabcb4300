// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat.MutableComponent): a component that can grow.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    @Nullable private final String text;
    @Nullable private final String translationKey;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    /** Either literal text or a translation key. */
    MutableComponent(@Nullable String text, @Nullable String translationKey) {
        this.text = text;
        this.translationKey = translationKey;
    }

    public MutableComponent m_7220_(Component sibling) { // append
        siblings.add(Objects.requireNonNull(sibling));
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) { // withStyle
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) { // withStyle
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = Objects.requireNonNull(style);
        return this;
    }

    @Override public Style getStyle() { return style; }
    /**
     * Read-only in this stub, whereas Minecraft's MutableComponent returns its own list, so adding
     * to that list there adds a sibling.
     */
    @Override public List<Component> getSiblings() { return Collections.unmodifiableList(siblings); }
    @Override @Nullable public String getTranslationKey() { return translationKey; }
    @Override public String getContentsText() { return translationKey != null ? Language.getOrDefault(translationKey) : text; }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(m.text, text) && Objects.equals(m.translationKey, translationKey)
                && m.style.equals(style) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, translationKey, style, siblings); }
    /**
     * Returns the plain text, whereas Minecraft's toString gives a debug form naming contents,
     * siblings and style.
     */
    @Override public String toString() { return getString(); }
}
