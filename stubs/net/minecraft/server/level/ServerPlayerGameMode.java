// Stand-in for Minecraft's ServerPlayerGameMode: the player's current game mode and the use-item action.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    GameType gameType = GameType.SURVIVAL;

    public GameType m_9290_() { return gameType; } // getGameModeForPlayer

    /** Host: the player right-clicks with the item in hand: RightClickItem is posted and, if canceled, its result is the
     *  answer; otherwise an edible item is eaten (its food given, one used up). */
    public InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = player.m_21120_(hand);
        FoodProperties food = stack.m_41720_().m_41473_();
        if (food == null) return InteractionResult.PASS;
        player.m_36324_().m_38707_(food.m_38744_(), food.getSaturationModifier());
        stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
