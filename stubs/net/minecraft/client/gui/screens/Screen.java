// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screens.Screen): modifier-key state set by the host.
package net.minecraft.client.gui.screens;

public class Screen {
    public static volatile boolean shiftDown; // host: Shift held
    public static volatile boolean controlDown; // host: Ctrl held

    public static boolean m_96638_() { // hasShiftDown
        return shiftDown;
    }

    public static boolean m_96637_() { // hasControlDown
        return controlDown;
    }
}
