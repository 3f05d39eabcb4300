// Stand-in for Minecraft's Component (net.minecraft.network.chat.Component): styled text with siblings.
package net.minecraft.network.chat;

import java.util.List;
import javax.annotation.Nullable;

public interface Component extends FormattedText {
    static MutableComponent m_237119_() { return new MutableComponent("", null); } // empty
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); } // literal
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key); } // translatable

    Style getStyle();

    List<Component> getSiblings();

    /** Host: the translation key, or null for literal text. */
    @Nullable String getTranslationKey();

    /** Host: this component's own text (literal text, or the translation), without siblings. */
    String getContentsText();

    @Override default String getString() {
        StringBuilder sb = new StringBuilder(getContentsText());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent out = new MutableComponent(getTranslationKey() == null ? getContentsText() : null, getTranslationKey());
        out.setStyle(getStyle());
        for (Component c : getSiblings()) out.m_7220_(c.copy());
        return out;
    }
}
