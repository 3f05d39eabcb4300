// Stand-in for Forge's PlayerSleepInBedEvent (net.minecraftforge.event.entity.player.PlayerSleepInBedEvent): a sleep attempt.
package net.minecraftforge.event.entity.player;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class PlayerSleepInBedEvent extends PlayerEvent {
    private final Optional<BlockPos> pos;
    @Nullable
    private Player.BedSleepingProblem result;

    public PlayerSleepInBedEvent(Player player, Optional<BlockPos> pos) {
        super(player);
        this.pos = pos;
    }

    /** Null lets the sleep go on; any problem refuses it. */
    @Nullable
    public Player.BedSleepingProblem getResultStatus() { return result; }

    public void setResult(@Nullable Player.BedSleepingProblem result) { this.result = result; }

    @Nullable
    public BlockPos getPos() { return pos.orElse(null); }

}
