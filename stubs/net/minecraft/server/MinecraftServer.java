// Stand-in for Minecraft's integrated server: three levels, a player list, commands and the tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    public static final ResourceKey<Level> OVERWORLD = dimension("overworld");
    public static final ResourceKey<Level> NETHER = dimension("the_nether");
    public static final ResourceKey<Level> END = dimension("the_end");

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess = Bootstrap.registryAccess();

    public MinecraftServer() {
        Bootstrap.bootStrap();
        for (ResourceKey<Level> key : List.of(OVERWORLD, NETHER, END)) levels.put(key, new ServerLevel(this, key));
    }

    private static ResourceKey<Level> dimension(String name) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", name));
    }

    public ServerLevel overworld() { return levels.get(OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public PlayerList m_6846_() { return playerList; } // getPlayerList

    public Commands getCommands() { return commands; }

    public RegistryAccess registryAccess() { return registryAccess; }

    /** A player joins: placed in the overworld in survival, then PlayerLoggedInEvent. The first to join is the
     *  single-player owner (cheats on): an operator; later ones are plain players. */
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer player = new ServerPlayer(this, overworld(), name);
        if (playerList.m_11314_().isEmpty()) player.permissionLevel = 4;
        overworld().addFreshEntity(player);
        playerList.m_11314_().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The same player joins again with its saved state (inventory, curios); transient modifiers were not saved. */
    public ServerPlayer rejoinPlayer(ServerPlayer player) {
        player.m_21204_().dropTransientModifiers();
        player.m_9236_().addFreshEntity(player);
        playerList.m_11314_().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leavePlayer(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.m_11314_().remove(player);
        player.m_9236_().removeEntity(player);
    }

    /** One server tick: ServerTickEvent START, every level's entities tick, ServerTickEvent END. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void tick(int times) {
        for (int i = 0; i < times; i++) tickServer();
    }
}
