// Stand-in for Minecraft's AbstractVillager: a mob with trade offers.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends Mob {
    private final MerchantOffers offers = new MerchantOffers();

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    /**
     * Starts empty; Minecraft creates and fills the offers on first call.
     */
    public MerchantOffers m_6616_() { return offers; } // getOffers
}
