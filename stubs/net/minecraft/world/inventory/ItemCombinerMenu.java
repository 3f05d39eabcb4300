// Stand-in for Minecraft's ItemCombinerMenu: a two-input menu used by a player.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class ItemCombinerMenu {
    protected final Player f_39771_; // player

    protected ItemCombinerMenu(Player player) { this.f_39771_ = player; }
}
