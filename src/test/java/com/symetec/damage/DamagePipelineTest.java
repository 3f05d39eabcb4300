/*
 * Tests how armor, resistance and the mod's bypass rules change what a zombie actually loses from
 * a hit. Two bus listeners record each hit's amount before and after armor and magic absorption,
 * but only for the entity that `zombie` last stored in `watched`. Each test therefore spawns a
 * fresh zombie right before each hit, and reads either its lost health or the two recorded
 * amounts.
 */
package com.symetec.damage;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import com.icylib.damage.DamageBypassHooks;
import com.symetec.TestHost;
import com.symetec.config.WorldDevourerConfig;
import com.symetec.item.ModItems;
import com.symetec.item.VoyageStarItem;
import com.symetec.util.WorldDevourerTraitManager;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/** The host's damage pipeline and the mod's mixins, through hurt (m_6469_). */
class DamagePipelineTest {
    /**
     * PIERCE carries icylib's bypass-armor tag, SPELL its bypass-magic tag, and PLAIN neither, so
     * each test can set a tagged source beside an untagged control.
     */
    private static final DamageType PIERCE = DamageTypes.register("icy_test", "pierce", Set.of(DamageBypassHooks.BYPASSES_ARMOR));
    private static final DamageType SPELL = DamageTypes.register("icy_test", "spell", Set.of(DamageBypassHooks.BYPASSES_MAGIC));
    private static final DamageType PLAIN = DamageTypes.register("icy_test", "plain", Set.of());

    /** What the last hit on `watched` was worth after the mod's hurt handlers, and after armor and magic. */
    private static LivingEntity watched;
    /**
     * These are written by the static listeners and read back by the tests, so they always hold
     * the most recent hit on `watched`.
     */
    private static float beforeArmor, afterAbsorb;

    static {
        TestHost.config("");
        // The `true` argument means the listener receives cancelled events too. At LOWEST priority
        // it runs after the other hurt listeners, so it sees the amount they leave.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingHurtEvent.class, e -> {
            if (e.getEntity() == watched) beforeArmor = e.getAmount();
        });
        // At HIGHEST priority this runs before other damage listeners, so it sees the amount right
        // after armor and absorption.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, true, LivingDamageEvent.class, e -> {
            if (e.getEntity() == watched) afterAbsorb = e.getAmount();
        });
    }

    private static Zombie zombie(ServerPlayer near, double armor) {
        Zombie z = TestHost.spawn(EntityType.ZOMBIE, near, 2, 0);
        z.m_21051_(Attributes.f_22284_).setBaseValue(armor);
        // Later hits are recorded only for this zombie, so call this before each hit that should
        // be measured.
        watched = z;
        return z;
    }

    /** The armor the host counted for the last hit: after = before * 20 / (20 + armor). */
    private static float armorCounted() { return 20.0F * beforeArmor / afterAbsorb - 20.0F; }

    /**
     * The zombie starts at 20 health, so `20 - health` is the damage actually taken. With 20
     * armor, the PLAIN hit of 10 is expected to drop to 5, while PIERCE is expected to deal all
     * 10.
     */
    @Test
    void armorBypassHookSkipsArmorOnlyForSourcesItAccepts() {
        ServerPlayer player = TestHost.join();
        Zombie z = zombie(player, 20);
        z.m_6469_(new DamageSource(PIERCE), 10);
        assertEquals(10.0F, 20 - z.m_21223_(), 1e-4);
        Zombie z2 = zombie(player, 20);
        z2.m_6469_(new DamageSource(PLAIN), 10);
        assertEquals(5.0F, 20 - z2.m_21223_(), 1e-4);
    }

    /**
     * Amplifier 1 is Resistance II, which cuts damage by 40%, so PLAIN 10 leaves 6. SPELL skips
     * resistance and deals the full 10.
     */
    @Test
    void magicBypassHookSkipsResistanceOnlyForSourcesItAccepts() {
        ServerPlayer player = TestHost.join();
        Zombie z = zombie(player, 0);
        z.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1));
        z.m_6469_(new DamageSource(SPELL), 10);
        assertEquals(10.0F, 20 - z.m_21223_(), 1e-4);
        Zombie z2 = zombie(player, 0);
        z2.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1));
        z2.m_6469_(new DamageSource(PLAIN), 10);
        assertEquals(6.0F, 20 - z2.m_21223_(), 1e-4);
    }

    @Test
    void voyageStarPenetratesArmorOfJuBaoTargetsFromStageOne() {
        ServerPlayer player = TestHost.join();
        ItemStack star = new ItemStack(ModItems.VOYAGE_STAR.get());
        VoyageStarItem.setStage(star, 1);
        TestHost.equip(player, star);
        Zombie z = zombie(player, 20);
        z.getPersistentData().m_128405_("voyage_star_ju_bao", 2);
        z.m_6469_(player.m_269291_().playerAttack(player), 4);
        // By the formula above, 18 means a hit of 4 came out as `before*20/38`: the stored key
        // value 2 took 2 points off the 20 armor.
        assertEquals(18.0F, armorCounted(), 1e-3);

        // The control zombie has no stored key, and the stage-0 star below uses the same key, so
        // both count the full 20 armor.
        zombie(player, 20).m_6469_(player.m_269291_().playerAttack(player), 4);
        assertEquals(20.0F, armorCounted(), 1e-3);

        VoyageStarItem.setStage(star, 0);
        Zombie z3 = zombie(player, 20);
        z3.getPersistentData().m_128405_("voyage_star_ju_bao", 2);
        z3.m_6469_(player.m_269291_().playerAttack(player), 4);
        assertEquals(20.0F, armorCounted(), 1e-3);
    }

    @Test
    void dementorAndDispellMakeTheWearersHitsBypassTags() {
        ServerPlayer player = TestHost.join();
        ItemStack contract = new ItemStack(ModItems.WORLD_DEVOURER_CONTRACT.get());
        TestHost.equip(player, contract);
        WorldDevourerTraitManager.addTraitCount(contract, "l2hostility:dementor", WorldDevourerConfig.DEMENTOR_REQUIRED - 1);
        // The same `hit` object answers the tag check differently once the trait count changes.
        // The tag is therefore decided when it is asked, from the wearer's contract, not fixed
        // when the source is made.
        DamageSource hit = player.m_269291_().playerAttack(player);
        assertFalse(hit.m_269533_(DamageTypeTags.f_268490_));
        WorldDevourerTraitManager.addTraitCount(contract, "l2hostility:dementor", 1);
        assertTrue(hit.m_269533_(DamageTypeTags.f_268490_));
        assertFalse(new DamageSource(PLAIN).m_269533_(DamageTypeTags.f_268490_));
        zombie(player, 20).m_6469_(hit, 4);
        // Zero armor counted means `afterAbsorb` equals `beforeArmor`.
        assertEquals(0.0F, armorCounted(), 1e-3);

        DamageSource spell = player.m_269291_().m_269104_(player, player);
        assertFalse(spell.m_269533_(DamageTypeTags.f_268630_));
        WorldDevourerTraitManager.addTraitCount(contract, "l2hostility:dispell", WorldDevourerConfig.DISPELL_REQUIRED);
        // These three tags satisfy `bypassMagic` by both of its vanilla branches.
        assertTrue(spell.m_269533_(DamageTypeTags.f_268437_) && spell.m_269533_(DamageTypeTags.f_268630_)
                && spell.m_269533_(DamageTypeTags.f_268413_));
        Zombie z = zombie(player, 0);
        z.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 3));
        z.m_6469_(spell, 4);
        // Resistance IV (amplifier 3) would normally remove 80%, so equal amounts show that it was
        // skipped. The positive check rules out a hit that was zero throughout.
        assertEquals(afterAbsorb, beforeArmor, 1e-4);
        assertTrue(afterAbsorb > 0);
    }
}
