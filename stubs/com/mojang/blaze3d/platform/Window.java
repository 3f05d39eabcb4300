// Stand-in for Minecraft's game Window (com.mojang.blaze3d.platform.Window): GUI-scaled size only, host-settable.
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        setGuiScaledSize(guiScaledWidth, guiScaledHeight);
    }

    public void setGuiScaledSize(int width, int height) { // host
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }

    public int m_85446_() { // getGuiScaledHeight
        return guiScaledHeight;
    }
}
