// Stand-in for Minecraft's Entity: id, UUID, position, look, level, persistent data.
package net.minecraft.world.entity;

import java.util.Collections;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;

    public int f_19797_; // tickCount
    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    protected float yRot, xRot;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();
    private final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public void setLevel(Level level) { this.level = level; }

    public Level m_9236_() { return level; } // level

    public int m_19879_() { return id; } // getId

    public UUID m_20148_() { return uuid; } // getUUID

    public String m_20149_() { return uuid.toString(); } // getStringUUID

    public EntityType<?> m_6095_() { return type; } // getType

    public Component m_7755_() { return type.getDescription(); } // getName

    public CompoundTag getPersistentData() { return persistentData; }

    public RandomSource m_217043_() { return random; } // getRandom

    public DamageSources m_269291_() { return level.m_269111_(); } // damageSources

    public @Nullable MinecraftServer m_20194_() { return level.m_7654_(); } // getServer

    // ---- position and look ----

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double m_20185_() { return x; } // getX

    public double m_20186_() { return y; } // getY

    public double m_20189_() { return z; } // getZ

    public void m_6021_(double x, double y, double z) { setPos(x, y, z); } // teleportTo

    public float m_146908_() { return yRot; } // getYRot

    public float m_146909_() { return xRot; } // getXRot

    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); } // blockPosition

    public AABB m_20191_() { // getBoundingBox
        double hw = type.width / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + type.height, z + hw);
    }

    /**
     * Always 0.85 of the type's height here; in Minecraft that is only the default, and types such
     * as players override it.
     */
    public float getEyeHeight() { return type.height * 0.85F; }

    /**
     * partialTick is ignored here; Minecraft interpolates between the previous and current
     * position with it.
     */
    public Vec3 m_20299_(float partialTick) { return new Vec3(x, y + getEyeHeight(), z); } // getEyePosition

    public Vec3 m_20154_() { // getLookAngle
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float m_20270_(Entity other) { // distanceTo
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // ---- state ----

    public boolean m_6084_() { return !removed; } // isAlive

    public void m_146870_() { // discard
        removed = true;
        level.removeEntity(this);
    }

    public boolean m_5833_() { return false; } // isSpectator

    public boolean m_6469_(DamageSource source, float amount) { return false; } // hurt

    public void m_213846_(Component message) { } // sendSystemMessage

    public Iterable<ItemStack> m_6168_() { return Collections.emptyList(); } // getArmorSlots

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { } // setItemSlot

    /**
     * Only counts the tick here; Minecraft's Entity.tick runs baseTick, which also handles fire,
     * portals and fluids.
     */
    public void tick() { f_19797_++; }
}
