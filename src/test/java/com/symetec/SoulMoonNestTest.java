/*
 * Exercises the soul moon nest contract on a fresh server per test. It covers config loading and
 * migration, depth bookkeeping, automatic and manual equipping, the health lock and the
 * depth-scaled shield, and speed penalties per dimension. It also covers effect and food rules,
 * kills feeding shield and depth, death costing depth until breach, and layered tooltips. Most
 * tests build a wearer through TestHost, drive ticks or damage through the small helpers here,
 * then read back attributes, shield values and the last chat message. Tests that change the config
 * put the original text back and reload it in a finally block.
 */
package com.symetec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.icylib.shield.ShieldSystem;
import com.symetec.config.SoulMoonNestConfig;
import com.symetec.event.SoulMoonNestEventHandler;
import com.symetec.item.ModItems;
import com.symetec.item.SoulMoonNestContractItem;
import com.symetec.util.SoulMoonNestDepthManager;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;

import top.theillusivec4.curios.Curios;

class SoulMoonNestTest {
    /**
     * Points at the config inside the temporary game directory TestHost creates; the defaults test
     * deletes and rewrites this file directly instead of going through withConfig.
     */
    private static final Path FILE = TestHost.config("soul_moon_nest.toml");

    private static ItemStack contract() { return new ItemStack(ModItems.SOUL_MOON_NEST_CONTRACT.get()); }

    /**
     * The contract goes into the psionic_contract slot through TestHost.equip, so onEquip has
     * already locked health and filled the shield before the test body runs.
     */
    private static ServerPlayer wearer() {
        ServerPlayer p = TestHost.join();
        TestHost.equip(p, contract());
        return p;
    }

    /**
     * Looks the contract up the same way the event handler does, so depth and breach checks read
     * the stack the handler finds in the slot.
     */
    private static ItemStack worn(ServerPlayer p) { return SoulMoonNestEventHandler.findContract(p); }

    /**
     * Curio ticks and the 20-tick auto-equip pass only run when the server is ticked, so tests
     * advance it explicitly.
     */
    private static void tick(ServerPlayer p, int n) { p.m_20194_().tick(n); }

    private static double speed(ServerPlayer p) { return p.m_21133_(Attributes.f_22279_); }

    private static boolean hurt(ServerPlayer p, DamageSource s, float amount) {
        // Clearing invulnerableTime before every hit keeps back-to-back hits in one test from
        // falling inside the invulnerability window, where a later hit would be ignored or only
        // partly applied and the expected shield and health numbers would not add up.
        p.invulnerableTime = 0;
        return p.m_6469_(s, amount);
    }

    /**
     * The tests use this source as damage that gets no physical reduction: 60 of it costs exactly
     * 60 shield, while 60 generic damage costs only 6.
     */
    private static DamageSource magic(ServerPlayer p) { return p.m_269291_().m_269425_(); }

    /** Rewrites the config file with the given replacements, runs the body, then restores and reloads. */
    private static void withConfig(TestHost.Body body, String... fromTo) {
        // The edits are from/to pairs, so fromTo needs an even length.
        TestHost.withConfig("soul_moon_nest.toml", SoulMoonNestConfig::load, s -> {
            // String.replace changes every occurrence of the from text, and a from text that is
            // absent leaves the file unchanged without any error, so a stale key here makes the
            // test run on defaults.
            for (int i = 0; i < fromTo.length; i += 2) s = s.replace(fromTo[i], fromTo[i + 1]);
            return s;
        }, body);
    }

    @Test
    void configDefaultsMigrationEditsAndDimensionFallback() throws Exception {
        // The exact original text is kept so the finally block can write it back whatever the
        // assertions do.
        String original = Files.readString(FILE);
        try {
            // With no file present, load writes a fresh default file, and the hardcore penalty key
            // proves it did.
            Files.delete(FILE);
            SoulMoonNestConfig.load();
            assertTrue(Files.readString(FILE).contains("penalty_hardcore = 100"));
            // an old file: no [depth] section, no whitelist/exemption keys, an edited penalty, a bad dimension id
            Files.writeString(FILE, "[general]\nauto_equip = true\n\n[gift]\nsoul_drain_divisor = 10\n\n[breach]\npenalty = 10\n\n"
                    + "[[taken.dimensions]]\nid = \"Not A Dimension\"\nname = \"x\"\npenalty = -0.9\n");
            // Loading the old file must add the missing keys and replace the one unusable
            // dimension entry with the four defaults, while keeping the edited breach penalty of
            // 10.
            SoulMoonNestConfig.load();
            String migrated = Files.readString(FILE);
            for (String key : List.of("kill_depth_per_kill = 1", "kill_count_per_entity = 5", "edible_whitelist = ",
                    "debuff_immunity_exemptions = ")) assertTrue(migrated.contains(key), key);
            assertEquals(List.of("minecraft:overworld", "minecraft:the_nether", "twilightforest:twilight_forest", "minecraft:the_end"),
                    SoulMoonNestConfig.DIMENSION_PENALTIES.stream().map(SoulMoonNestConfig.DimensionPenalty::dimensionId).toList());
            // At depth 10, a 1001 hit goes through the 1000 shield and the 1 locked health. With
            // the migrated penalty of 10 the message shows -10 and a remainder of 0.
            ServerPlayer p = wearer();
            hurt(p, magic(p), 1001);
            assertEquals("§6[魂灵之月窠] §b契约深度 -10，剩余：0", TestHost.lastMessage(p));
        } finally {
            Files.writeString(FILE, original);
            SoulMoonNestConfig.load();
        }
    }

    @Test
    void depthStartsAtTenGrowsPerNewKillUpToCapAndPenaltiesSubtract() {
        // A new stack starts at depth 10.
        ItemStack s = contract();
        assertEquals(10, SoulMoonNestDepthManager.getDepth(s));
        // Six zombie kills add only 5, because the per-entity cap (kill_count_per_entity = 5)
        // stops the sixth. A wolf is a new type, so it still returns 1 (depth 16). Deducting 5
        // then returns and stores 11.
        for (int i = 0; i < 6; i++) SoulMoonNestDepthManager.tryAddKillDepth(s, "minecraft:zombie");
        assertEquals(15, SoulMoonNestDepthManager.getDepth(s));
        assertEquals(1, SoulMoonNestDepthManager.tryAddKillDepth(s, "minecraft:wolf"));
        assertEquals(11, SoulMoonNestDepthManager.deductDepth(s, 5));
        assertEquals(11, SoulMoonNestDepthManager.getDepth(s));
    }

    @Test
    void autoEquipsFromInventory() {
        ServerPlayer p = TestHost.join();
        // A contract left in inventory slot 4 must move into the curio slot within one 20-tick
        // pass, leaving slot 4 empty and sending the auto-equip message.
        p.m_150109_().m_6836_(4, contract());
        tick(p, 20);
        assertFalse(worn(p).m_41619_());
        assertTrue(p.m_150109_().m_8020_(4).m_41619_());
        assertEquals("§6[魂灵之月窠] §b契约已自动佩戴", TestHost.lastMessage(p));
    }

    @Test
    void equipLocksHealthToOneAndFillsShieldFromDepth() {
        ServerPlayer p = wearer();
        // At the default depth of 10 the shield capacity is 1000, i.e. 100 per depth point (depth
        // 11 gives 1100 below), while health and max health are pinned to 1.
        assertEquals(1.0F, p.m_21233_());
        assertEquals(1.0F, p.m_21223_());
        assertEquals(1000.0F, ShieldSystem.getMaxShield(p));
        assertEquals(1000.0F, ShieldSystem.getShield(p));
        // a contract that was worn before brings its saved shield back
        ServerPlayer q = TestHost.join();
        ItemStack used = contract();
        // A shield value stored on the stack under soul_moon_shield_current is restored on equip
        // instead of the full 1000.
        used.m_41784_().m_128350_("soul_moon_shield_current", 300.0F);
        TestHost.equip(q, used);
        assertEquals(300.0F, ShieldSystem.getShield(q));
        // Raises the lock value to 10 and, because replace hits every "penalty = -0.4" line, sets
        // those penalties to 0.0 too; one tick later both health values must read 10.
        withConfig(() -> {
            ServerPlayer r = wearer();
            tick(r, 1);
            assertEquals(List.of(10.0F, 10.0F), List.of(r.m_21233_(), r.m_21223_()));
        }, "max_hp_lock_value = 1.0", "max_hp_lock_value = 10.0", "penalty = -0.4", "penalty = 0.0");
    }

    @Test
    void curioTickKeepsLockFollowsDepthAndSyncsShieldToClient() {
        ServerPlayer p = wearer();
        // Stripping the lock first shows that the curio tick puts it back. One zombie kill takes
        // depth to 11, so max shield follows to 1100 while the 250 hit leaves 750. The maps keyed
        // by the player's UUID must hold the same two numbers after the ticks.
        SoulMoonNestContractItem.detachMaxHPModifiers(p);
        SoulMoonNestDepthManager.tryAddKillDepth(worn(p), "minecraft:zombie");
        hurt(p, magic(p), 250);
        tick(p, 10);
        assertEquals(1.0F, p.m_21233_());
        assertEquals(1100.0F, ShieldSystem.getMaxShield(p));
        assertEquals(750.0F, ShieldSystem.playerShields.get(p.m_20148_()));
        assertEquals(1100.0F, ShieldSystem.playerMaxShields.get(p.m_20148_()));
    }

    @Test
    void unequipOnlyInCreativeRemovesLockBonusesAndShield() {
        ServerPlayer p = wearer();
        tick(p, 1);
        // Outside creative, tryUnequip returns an empty stack and the contract stays worn. In
        // creative it comes off, and onUnequip restores max health to 20, speed to the unpenalised
        // 0.7 and both shield values to 0.
        assertTrue(Curios.tryUnequip(p, "psionic_contract", 0).m_41619_());
        assertFalse(worn(p).m_41619_());
        p.m_143403_(GameType.CREATIVE);
        assertFalse(Curios.tryUnequip(p, "psionic_contract", 0).m_41619_());
        assertEquals(20.0F, p.m_21233_());
        assertEquals(0.7, speed(p), 1e-9);
        assertEquals(0.0F, ShieldSystem.getShield(p));
        assertEquals(0.0F, ShieldSystem.getMaxShield(p));
    }

    @Test
    void soulFormPenalisesByDimensionKeepsFoodFlightAndClearsHarm() {
        ServerPlayer p = TestHost.join();
        // Poison, regeneration and a food level of 5 are set before equipping. The first tick's
        // soul form then raises food to 20, sets the abilities flag, removes poison and keeps
        // regeneration.
        p.m_7292_(new MobEffectInstance(MobEffects.POISON, 400, 0));
        p.m_7292_(new MobEffectInstance(MobEffects.REGENERATION, 400, 0));
        p.m_36324_().m_38705_(5);
        TestHost.equip(p, contract());
        tick(p, 1);
        // The overworld multiplies speed by 0.6 (penalty -0.4); after the dimension change the
        // nether multiplier 0.5 replaces it rather than stacking.
        assertEquals(0.7 * 0.6, speed(p), 1e-9);
        assertEquals(20, p.m_36324_().m_38702_());
        assertTrue(p.m_150110_().f_35936_);
        assertFalse(p.m_21023_(MobEffects.POISON));
        assertTrue(p.m_21023_(MobEffects.REGENERATION));
        p.changeDimension(p.m_20194_().getLevel(MinecraftServer.NETHER));
        tick(p, 1);
        assertEquals(0.7 * 0.5, speed(p), 1e-9);
        p.respawn(false); // a new entity: the penalty is applied again
        tick(p, 1);
        assertEquals(0.7 * 0.5, speed(p), 1e-9);
    }

    @Test
    void harmfulEffectsDeniedUnlessExempt() throws Exception {
        ServerPlayer p = wearer();
        // Poison is refused outright and never lands. The other effect is accepted, so the refusal
        // is limited to harmful effects.
        assertFalse(p.m_7292_(new MobEffectInstance(MobEffects.POISON, 200, 0)));
        assertFalse(p.m_21023_(MobEffects.POISON));
        assertTrue(p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 0)));
        // Adding minecraft:poison to debuff_immunity_exemptions lets poison through, and it
        // survives a tick of the contract's effect clearing.
        withConfig(() -> {
            assertTrue(p.m_7292_(new MobEffectInstance(MobEffects.POISON, 200, 0)));
            tick(p, 1);
            assertTrue(p.m_21023_(MobEffects.POISON));
        }, "debuff_immunity_exemptions = []", "debuff_immunity_exemptions = [\"minecraft:poison\"]");
    }

    @Test
    void eatingRefusedUnlessWhitelisted() throws Exception {
        ServerPlayer p = wearer();
        // A held stack of 2 apples gives FAIL and is not eaten.
        p.m_150109_().m_6836_(0, new ItemStack(Items.APPLE, 2));
        assertEquals(InteractionResult.FAIL, TestHost.use(p));
        assertEquals(2, p.m_21205_().m_41613_());
        // Swapping the text that closes the default whitelist for minecraft:apple lets
        // TestHost.use eat one apple. A stick is not food, so it gets PASS instead of FAIL.
        withConfig(() -> assertEquals(InteractionResult.CONSUME, TestHost.use(p)),
                "\"spudiversity:every_thing_potato\"]", "\"minecraft:apple\"]");
        assertEquals(1, p.m_21205_().m_41613_());
        p.m_150109_().m_6836_(0, new ItemStack(Items.STICK));
        assertEquals(InteractionResult.PASS, TestHost.use(p));
    }

    @Test
    void killsDrainSoulsIntoShieldAndDepthUpToTypeCap() {
        ServerPlayer p = wearer();
        // The shield is emptied first so the gain is visible. Six kills of 50-health zombies give
        // 30 shield, 5 each, but depth rises only by the per-type cap of 5. The sixth kill
        // therefore sends no message, which leaves exactly five depth messages after the count
        // taken before the loop.
        hurt(p, magic(p), 1000);
        assertEquals(0.0F, ShieldSystem.getShield(p));
        int before = p.receivedMessages.size();
        for (int i = 0; i < 6; i++) {
            Zombie z = EntityType.ZOMBIE.create(p.m_9236_());
            z.m_21051_(Attributes.f_22276_).setBaseValue(50.0);
            p.m_9236_().addFreshEntity(z);
            assertTrue(z.m_6469_(p.m_269291_().playerAttack(p), 1000));
        }
        assertEquals(30.0F, ShieldSystem.getShield(p));
        assertEquals(15, SoulMoonNestDepthManager.getDepth(worn(p)));
        List<String> got = p.receivedMessages.subList(before, p.receivedMessages.size()).stream().map(Component::getString).toList();
        assertEquals(java.util.Collections.nCopies(5, "§6[魂灵之月窠] §b获得 1 契约深度"), got);
    }

    @Test
    void shieldTakesDamageFirstAndOnlyOverflowReachesHealth() {
        ServerPlayer p = wearer();
        // A 300 hit is fully absorbed, so hurt returns false and health stays 1. A 700.5 hit
        // against 700 shield overflows by 0.5, which reaches health and leaves 0.5, while max
        // health stays locked at 1.
        assertFalse(hurt(p, magic(p), 300));
        assertEquals(700.0F, ShieldSystem.getShield(p));
        assertEquals(1.0F, p.m_21223_());
        assertTrue(hurt(p, magic(p), 700.5F));
        assertEquals(0.0F, ShieldSystem.getShield(p));
        assertEquals(0.5F, p.m_21223_(), 1e-6);
        assertEquals(1.0F, p.m_21233_());
    }

    @Test
    void physicalReductionWhileShieldedAndSoulMightOnHits() {
        ServerPlayer p = wearer();
        Zombie z = EntityType.ZOMBIE.create(p.m_9236_());
        // While shielded, physical damage is cut by 90%: generic 60 costs 6 (994), then mob 200
        // and fall 40 cost 20 and 4 (970). Magic 60 on a fresh wearer costs the full 60.
        hurt(p, p.m_269291_().generic(), 60);
        assertEquals(994.0F, ShieldSystem.getShield(p), 1e-3);
        hurt(p, p.m_269291_().mobAttack(z), 200);
        hurt(p, p.m_269291_().fall(), 40);
        assertEquals(970.0F, ShieldSystem.getShield(p), 1e-3);
        ServerPlayer fresh = wearer();
        hurt(fresh, magic(fresh), 60);
        assertEquals(940.0F, ShieldSystem.getShield(fresh));
        // With the shield at 0 there is nothing to reduce through, so a 0.5 generic hit takes
        // health from 1 to 0.5.
        ShieldSystem.setShield(fresh, 0);
        hurt(fresh, fresh.m_269291_().generic(), 0.5F);
        assertEquals(0.5F, fresh.m_21223_(), 1e-6);
        ServerPlayer bare = TestHost.join();
        // A shield set on a player without the contract absorbs nothing, so the full 10 comes off
        // that player's 20 health.
        ShieldSystem.setMaxShield(bare, 100);
        ShieldSystem.setShield(bare, 100);
        hurt(bare, bare.m_269291_().generic(), 10);
        assertEquals(10.0F, bare.m_21223_(), 1e-6);

        p.m_9236_().addFreshEntity(z);
        // The wearer's hit of 10 lands as 10 × 1.02 on the zombie's 20 health.
        z.m_6469_(p.m_269291_().playerAttack(p), 10);
        assertEquals(20 - 10 * 1.02F, z.m_21223_(), 1e-4);
    }

    @Test
    void deathCostsDepthAndRevivesUntilTooShallowThenBreaches() {
        ServerPlayer p = wearer();
        // The first death at depth 10 revives with 1 health, costs 5 depth and refills the shield
        // to 5 × 100 = 500. The second death drops depth to 0 and still revives, but with a 0
        // shield, so the next 1 damage kills and marks the contract breached.
        hurt(p, magic(p), 1001);
        assertTrue(p.m_6084_());
        assertEquals(1.0F, p.m_21223_());
        assertEquals(500.0F, ShieldSystem.getShield(p));
        assertEquals("§6[魂灵之月窠] §b契约深度 -5，剩余：5", TestHost.lastMessage(p));
        hurt(p, magic(p), 501);
        assertEquals("§6[魂灵之月窠] §b契约深度 -5，剩余：0", TestHost.lastMessage(p));
        assertTrue(p.m_6084_());
        hurt(p, magic(p), 1);
        assertFalse(p.m_6084_());
        assertTrue(SoulMoonNestDepthManager.isBreached(worn(p)));
        assertEquals(0, SoulMoonNestDepthManager.getDepth(worn(p)));
        assertTrue(TestHost.lastMessage(p).startsWith("§c[魂灵之月窠] §c契约已违约"));

        ServerPlayer hardcore = TestHost.join();
        // On a hardcore world the first death breaches at once without a revive.
        hardcore.m_9236_().m_6106_().hardcore = true;
        TestHost.equip(hardcore, contract());
        hurt(hardcore, magic(hardcore), 1001);
        assertFalse(hardcore.m_6084_());
        assertTrue(SoulMoonNestDepthManager.isBreached(worn(hardcore)));
    }

    @Test
    void breachedContractPenalisesDropsFlightAndSoulFormAndSaysSo() {
        ServerPlayer p = TestHost.join();
        // The abilities flag is set before equipping so the test can see the breached contract
        // clear it.
        p.m_150110_().f_35936_ = true;
        ItemStack breached = contract();
        SoulMoonNestDepthManager.setBreached(breached, true);
        TestHost.equip(p, breached);
        // A breached contract applies the ×0.01 speed multiplier on equip and keeps it after
        // ticks. Food stays at 5, max shield is 0 and poison is accepted, so none of the soul form
        // benefits apply.
        assertEquals(0.7 * 0.01, speed(p), 1e-9);
        p.m_36324_().m_38705_(5);
        tick(p, 2);
        assertEquals(0.7 * 0.01, speed(p), 1e-9);
        assertFalse(p.m_150110_().f_35936_);
        assertEquals(5, p.m_36324_().m_38702_());
        assertEquals(0.0F, ShieldSystem.getMaxShield(p));
        assertTrue(p.m_7292_(new MobEffectInstance(MobEffects.POISON, 200, 0)));
        List<String> lines = breached.getTooltipLines(p, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
        assertEquals("§c§lSoul Moon Nest · Breached", lines.get(0));
        assertTrue(lines.contains("§cThis contract has been breached..."), lines.toString());
    }

    @Test
    void logoutClearsCachesSoPenaltyReturnsOnRejoin() {
        ServerPlayer p = wearer();
        tick(p, 1);
        MinecraftServer server = p.m_20194_();
        // After leaving and rejoining, speed reads the unpenalised 0.7 until the next tick applies
        // ×0.6 again, so whatever records the penalty as applied does not survive the logout.
        server.leavePlayer(p);
        server.rejoinPlayer(p);
        assertEquals(0.7, speed(p), 1e-9);
        tick(p, 1);
        assertEquals(0.7 * 0.6, speed(p), 1e-9);
    }

    @Test
    void tooltipLayersNameAndGlint() {
        ServerPlayer p = wearer();
        ItemStack s = worn(p);
        // The 250 hit makes the tooltip's shield line show a live 750 rather than the full value.
        hurt(p, magic(p), 250);
        Minecraft mc = Minecraft.m_91087_();
        var previous = mc.f_91074_;
        try {
            // The tooltip reads the client player, so it is pointed at the server player to show
            // that player's depth and shield.
            mc.f_91074_ = p;
            String def = String.join("\n", lines(s, p));
            // The default layer shows the depth limit as Integer.MAX_VALUE. Shift adds the
            // overworld ×0.6 line and a compact summary, and Shift with Ctrl shows the current
            // depth line.
            assertTrue(def.contains("◆ Contract Depth: 10 / 2147483647"), def);
            assertTrue(def.contains("◆ Shield: 750 / 1000"), def);
            Screen.shiftDown = true;
            String shift = String.join("\n", lines(s, p));
            assertTrue(shift.contains("§c" + "Dimension Reduction §f主世界 all-attributes ×0.6"), shift);
            assertTrue(shift.contains("◆ Depth: 10  Shield: 750/1000"), shift);
            Screen.controlDown = true;
            String ctrl = String.join("\n", lines(s, p));
            assertTrue(ctrl.contains("◆ Current Contract Depth: 10"), ctrl);
            mc.m_91102_().setSelected("zh_cn");
            assertEquals("{{icy_lib:soul_moon_nest}}魂灵之月窠的契约", s.m_41720_().m_7626_(s).getString());
            assertTrue(s.m_41720_().m_5812_(s));
        } finally {
            // Shift, Ctrl, the language and the client player are static state, so they are reset
            // here or they would change the tooltips in later tests.
            Screen.shiftDown = false;
            Screen.controlDown = false;
            mc.m_91102_().setSelected("en_us");
            mc.f_91074_ = previous;
        }
    }

    /**
     * Renders each tooltip line to plain text so the tests can search it with contains.
     */
    private static List<String> lines(ItemStack s, ServerPlayer p) {
        return s.getTooltipLines(p, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }
}
