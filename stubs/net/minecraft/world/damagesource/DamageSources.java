// Stand-in for Minecraft's DamageSources: makes the damage sources of a level.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class DamageSources {
    /**
     * Ignores the level, and each call makes a new source, whereas Minecraft's DamageSources
     * reuses sources made once for the plain kinds.
     */
    public DamageSources(Level level) { }

    public DamageSource m_269425_() { return new DamageSource(DamageTypes.MAGIC); } // magic

    public DamageSource m_269064_() { return new DamageSource(DamageTypes.STARVE); } // starve

    public DamageSource m_269104_(Entity direct, @Nullable Entity causing) { // indirectMagic
        return new DamageSource(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC); }

    public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player); }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob); }

    public DamageSource fall() { return new DamageSource(DamageTypes.FALL); }
}
