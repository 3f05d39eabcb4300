// Stand-in for Minecraft's LivingEntity: attributes, health, absorption, effects, equipment and the
// damage pipeline (attack → hurt → armor → magic → absorption → damage → health → death, drops, xp).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private boolean dead;
    public int invulnerableTime;
    public int xpReward = 5;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    // ---- attributes ----

    public AttributeMap m_21204_() { return attributes; } // getAttributes

    public @Nullable AttributeInstance m_21051_(Attribute attribute) { return attributes.getInstance(attribute); } // getAttribute

    public double m_21133_(Attribute attribute) { return attributes.getInstance(attribute).getValue(); } // getAttributeValue

    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); } // getArmorValue

    // ---- health ----

    public float m_21223_() { return health; } // getHealth

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); } // getMaxHealth

    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(value, m_21233_())); } // setHealth

    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); } // heal

    public float m_6103_() { return absorption; } // getAbsorptionAmount

    public void m_7911_(float amount) { absorption = Math.max(0.0F, amount); } // setAbsorptionAmount

    public boolean m_21224_() { return health <= 0.0F; } // isDeadOrDying

    @Override
    public boolean m_6084_() { return super.m_6084_() && !dead && health > 0.0F; } // isAlive

    /** Host: back to full health after death. */
    public void revive() {
        dead = false;
        health = m_21233_();
    }

    // ---- effects ----

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); } // hasEffect

    public @Nullable MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); } // getEffect

    public Collection<MobEffectInstance> m_21220_() { return effects.values(); } // getActiveEffects

    public boolean m_7292_(MobEffectInstance instance) { // addEffect
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == Event.Result.DENY) return false;
        MobEffectInstance old = effects.get(instance.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, null));
        // The call still returns true when an equal or stronger effect stays and nothing changes,
        // unlike Minecraft, which returns false then and keeps a weaker but longer effect hidden
        // under the stronger one.
        if (old == null || instance.m_19564_() > old.m_19564_()
                || (instance.m_19564_() == old.m_19564_() && instance.m_19557_() > old.m_19557_())) {
            effects.put(instance.m_19544_(), instance);
        }
        return true;
    }

    public boolean m_21195_(MobEffect effect) { // removeEffect
        MobEffectInstance instance = effects.get(effect);
        if (instance == null) return false;
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, instance))) return false;
        effects.remove(effect);
        return true;
    }

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); } // getItemBySlot

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); } // setItemSlot

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); } // getMainHandItem

    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); } // getOffhandItem

    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); } // getItemInHand

    @Override
    public Iterable<ItemStack> m_6168_() { // getArmorSlots
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) if (slot.isArmor()) armor.add(m_6844_(slot));
        return armor;
    }

    // ---- damage ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        if (m_9236_().m_5776_() || m_21224_() || dead) return false;
        // A hit while invulnerableTime is above 10 is refused outright here; Minecraft still deals
        // the part of a larger hit above the last damage taken.
        if (invulnerableTime > 10 && !source.m_269533_(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return false;
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount);
        float absorbed = Math.min(absorption, amount);
        m_7911_(absorption - absorbed);
        amount -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        amount = damage.getAmount();
        invulnerableTime = 20;
        if (amount > 0.0F) m_21153_(health - amount);
        if (m_21224_()) die(source);
        return true;
    }

    protected float m_21161_(DamageSource source, float amount) { // getDamageAfterArmorAbsorb
        if (source.m_269533_(DamageTypeTags.f_268490_)) return amount;
        float armor = m_21230_();
        float toughness = (float) m_21133_(Attributes.f_22285_);
        // This formula differs from Minecraft's: 10 damage against 20 armor and no toughness gives
        // 10*20/40 = 5 here, while Minecraft reduces it to 4.
        return amount * 20.0F / (20.0F + armor + toughness / 2.0F);
    }

    protected float m_6515_(DamageSource source, float amount) { // getDamageAfterMagicAbsorb
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(DamageTypeTags.f_268437_) && !source.m_269533_(DamageTypeTags.f_268630_)) {
            amount *= Math.max(0.0F, 1.0F - (resistance.m_19564_() + 1) * 0.2F);
        }
        if (amount > 0.0F && !source.m_269533_(DamageTypeTags.f_268413_)) {
            int protection = 0;
            // Only plain Protection counts here; Minecraft also adds the other protection
            // enchantments for matching sources.
            for (ItemStack armor : m_6168_()) protection += EnchantmentHelper.m_44831_(armor).getOrDefault(Enchantments.PROTECTION, 0);
            amount *= 1.0F - Math.min(0.8F, protection * 0.04F);
        }
        return amount;
    }

    protected void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        dead = true;
        Player attacker = source.m_7639_() instanceof Player p ? p : null;
        List<ItemEntity> drops = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            // Every equipped stack of a non-player drops here, while Minecraft drops a mob's
            // equipment only by per-slot chance.
            if (!stack.m_41619_() && !(this instanceof Player)) {
                drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack));
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, attacker != null))) {
            for (ItemEntity drop : drops) m_9236_().addFreshEntity(drop);
        }
        LivingExperienceDropEvent xp = new LivingExperienceDropEvent(this, attacker, attacker != null ? xpReward : 0);
        if (!MinecraftForge.EVENT_BUS.post(xp) && xp.getDroppedExperience() > 0) {
            m_9236_().addFreshEntity(new ExperienceOrb(m_9236_(), m_20185_(), m_20186_(), m_20189_(), xp.getDroppedExperience()));
        }
        // The body is removed at once here; Minecraft keeps it for its death animation first.
        if (!(this instanceof Player)) m_146870_();
    }

    /** Host: an ender teleport (enderman, shulker...) of this entity to x, y, z; false when the event cancels it. */
    public boolean enderTeleport(double x, double y, double z) {
        EntityTeleportEvent.EnderEntity event = new EntityTeleportEvent.EnderEntity(this, x, y, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        m_6021_(event.getTargetX(), event.getTargetY(), event.getTargetZ()); // teleportTo
        return true;
    }

    // ---- tick ----

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        for (MobEffectInstance effect : new ArrayList<>(effects.values())) {
            if (!effect.tickDown()) effects.remove(effect.m_19544_());
        }
        if (health > m_21233_()) m_21153_(health);
    }
}
