// Stand-in for Minecraft's ServerPlayer: a player on the integrated server.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(); // gameMode
    private final MinecraftServer server;
    /** Host: the player's permission level (0 = a plain player, 4 = an operator). */
    public int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(EntityType.PLAYER, level, name);
        this.server = server;
    }

    public boolean m_143403_(GameType type) { // setGameMode
        if (f_8941_.gameType == type) return false;
        f_8941_.gameType = type;
        // A spectator keeps its current flying state in this stub, unlike Minecraft, which turns
        // flying on.
        m_150110_().f_35936_ = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        m_150110_().instabuild = type == GameType.CREATIVE;
        m_150110_().invulnerable = m_150110_().f_35936_;
        if (!m_150110_().f_35936_) m_150110_().flying = false;
        m_6885_();
        return true;
    }

    @Override
    public boolean m_7500_() { return f_8941_.gameType == GameType.CREATIVE; } // isCreative

    @Override
    public boolean m_5833_() { return f_8941_.gameType == GameType.SPECTATOR; } // isSpectator

    @Override
    public MinecraftServer m_20194_() { return server; } // getServer

    /** Host: the player goes to another dimension (leaves its level, enters the other). */
    public void changeDimension(ServerLevel to) {
        m_9236_().removeEntity(this);
        to.addFreshEntity(this);
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) { // teleportTo
        if (level != m_9236_()) changeDimension(level);
        m_6021_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Respawn after death (or after the End when endConquered): a new player entity, so full health and only
     *  the permanent attribute modifiers, alive again. */
    public void respawn(boolean endConquered) {
        // This stub keeps the same entity, unlike Minecraft, which builds a new ServerPlayer with
        // a new id.
        m_21204_().dropTransientModifiers();
        revive();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this, endConquered));
    }
}
