// Stand-in for Minecraft's TamableAnimal: a mob that a player may own.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob implements OwnableEntity {
    private @Nullable UUID ownerUUID;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public void tame(LivingEntity owner) { this.ownerUUID = owner.m_20148_(); }

    public boolean m_21824_() { return ownerUUID != null; } // isTame

    public @Nullable UUID m_21805_() { return ownerUUID; } // getOwnerUUID

    @Override
    public @Nullable LivingEntity m_269323_() { // getOwner
        // Any living entity may be owner here; Minecraft looks only among players.
        return ownerUUID != null && m_9236_().getEntityByUuid(ownerUUID) instanceof LivingEntity owner ? owner : null;
    }
}
