// Stand-in for Minecraft's LanguageManager (net.minecraft.client.resources.language.LanguageManager).
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected;

    public LanguageManager(String selected) {
        this.selected = selected;
    }

    public String m_264236_() { // getSelected
        return selected;
    }

    public void setSelected(String code) { // host: switch the client language, e.g. "zh_cn"
        this.selected = code;
    }
}
