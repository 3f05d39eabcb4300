// Stand-in for Minecraft's Mob: a living entity with a target.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private @Nullable LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public @Nullable LivingEntity m_5448_() { return target; } // getTarget

    public void m_6710_(@Nullable LivingEntity target) { this.target = target; } // setTarget
}
