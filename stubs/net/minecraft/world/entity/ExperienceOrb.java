// Stand-in for Minecraft's ExperienceOrb: carries an amount of experience.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

public class ExperienceOrb extends Entity {
    public int f_20770_; // value

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.f_20770_ = value;
    }

    /** Host: a player touches the orb (playerTouch): PickupXp may change its value or cancel; else the player takes it. */
    public void playerTouch(Player player) {
        if (m_9236_().m_5776_() || MinecraftForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, this))) return;
        player.m_6756_(f_20770_);
        m_146870_();
    }
}
