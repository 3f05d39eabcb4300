// Stand-in for Minecraft's GameType (game modes with their numeric ids).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public int m_46392_() { return ordinal(); } // getId

    public static GameType m_46393_(int id) { // byId
        return id >= 0 && id < values().length ? values()[id] : SURVIVAL;
    }
}
