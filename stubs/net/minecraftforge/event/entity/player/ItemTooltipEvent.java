// Stand-in for Forge's ItemTooltipEvent (net.minecraftforge.event.entity.player.ItemTooltipEvent): tooltip lines of a stack.
package net.minecraftforge.event.entity.player;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ItemTooltipEvent extends PlayerEvent {
    private final ItemStack itemStack;
    private final List<Component> toolTip;
    private final TooltipFlag flags;

    public ItemTooltipEvent(ItemStack itemStack, @Nullable Player player, List<Component> toolTip, TooltipFlag flags) {
        super(player);
        this.itemStack = itemStack;
        this.toolTip = toolTip;
        this.flags = flags;
    }

    public ItemStack getItemStack() { return itemStack; }

    /** The live tooltip list: listeners add lines to it. */
    public List<Component> getToolTip() { return toolTip; }

    /** May be null (e.g. tooltips built while no player exists). */
    @Override
    @Nullable
    public Player getEntity() { return super.getEntity(); }
}
