// Stand-in for Minecraft's PlayerList: the players on the server and its view distance.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    public int viewDistance = 2;

    public List<ServerPlayer> m_11314_() { return players; } // getPlayers

    public int m_11312_() { return viewDistance; } // getViewDistance
}
