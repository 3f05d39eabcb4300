// Stand-in for Minecraft's DataSlot: one int a menu keeps in step with the client (here just held).
package net.minecraft.world.inventory;

public class DataSlot {
    private int value;

    public int m_6501_() { return value; } // get

    public void m_6422_(int value) { this.value = value; } // set
}
