/*
 * Tests the contract that a player wears in a Curios slot. Each test drives the test host's server
 * through joins, ticks, combat, item use and anvil work, then checks attributes, effects, health,
 * tag counts and chat lines. Helpers make a night-time wearer, add trait counts to the equipped
 * stack and register plain items under l2hostility ids. Config fields and registries are static
 * and shared between tests, so a test that changes config puts it back in a finally block before
 * it ends.
 */
package com.symetec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.icylib.init.ModAttributes;
import com.symetec.config.WorldDevourerConfig;
import com.symetec.item.ModItems;
import com.symetec.util.WorldDevourerTraitManager;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;

class WorldDevourerTest {
    /**
     * Id of the modifier the contract places on universal resistance while harmful effects are
     * active; the resistance test reads and then expects to lose the modifier through this id.
     */
    private static final UUID DEBUFF_RESIST = UUID.fromString("d0c51a10-9f85-4a25-bcd0-110100000002");

    // ---- helpers ----

    private static ItemStack contract() { return new ItemStack(ModItems.WORLD_DEVOURER_CONTRACT.get()); }

    /** A joined player at night wearing a fresh contract. */
    private static ServerPlayer wearer() {
        // dayTime 13000 is night, so the sunlight test sees no burn until it sets the time to
        // 1000.
        ServerPlayer p = TestHost.join();
        p.m_9236_().dayTime = 13000;
        TestHost.equip(p, contract());
        return p;
    }

    /**
     * Trait counts, depth and pending reprints are read from and written to the stack this
     * returns, the one the event handler finds on the player.
     */
    private static ItemStack worn(Player p) { return com.symetec.event.WorldDevourerEventHandler.findContract(p); }

    /**
     * Prefixes the l2hostility namespace, so count(p, "tank", 10) adds 10 to the
     * "l2hostility:tank" count of the worn contract.
     */
    private static void count(Player p, String trait, int n) { WorldDevourerTraitManager.addTraitCount(worn(p), "l2hostility:" + trait, n); }

    /** The L2Hostility trait item, registered under its id as that mod would. */
    private static synchronized Item trait(String name) {
        // Synchronized, with the containsKey guard, so tests running at once never register one id
        // twice; every later call gets the item already registered.
        ResourceLocation id = new ResourceLocation("l2hostility", name);
        if (!ForgeRegistries.ITEMS.containsKey(id)) ForgeRegistries.ITEMS.register(id, new Item(new Item.Properties()));
        return ForgeRegistries.ITEMS.getValue(id);
    }

    private static <T extends LivingEntity> T spawn(EntityType<T> type, Player p, double dx) {
        return TestHost.spawn(type, p, dx, 0);
    }

    /**
     * Ticks the whole server, so spawned mobs and other joined players advance along with p.
     */
    private static void tick(Player p, int n) { p.m_20194_().tick(n); }

    private static ItemStack enchanted(Item item, Enchantment e, int level) {
        ItemStack s = new ItemStack(item);
        s.m_41663_(e, level);
        return s;
    }

    private static int amp(LivingEntity e, MobEffect effect) {
        MobEffectInstance i = e.m_21124_(effect);
        // An absent effect reads as -1, so lists of amplifiers can compare "missing" beside real
        // amplifiers that start at 0.
        return i == null ? -1 : i.m_19564_();
    }

    private static double mod(Player p, Attribute a, String name) {
        // Sums the amounts of every modifier on the attribute whose name matches exactly; gives 0
        // when none match.
        return p.m_21051_(a).m_22122_().stream().filter(m -> m.m_22214_().equals(name)).mapToDouble(AttributeModifier::m_22218_).sum();
    }

    /**
     * Matches a received message's full text, not a substring.
     */
    private static boolean said(Player p, String text) { return p.receivedMessages.stream().anyMatch(c -> c.getString().equals(text)); }

    // ---- 1. config ----

    @Test
    void configWrittenMigratedEditedAndTraitCaps() throws Exception {
        var file = TestHost.config("world_devourer.toml");
        String original = Files.readString(file);
        try {
            // Deleting the file and loading must regenerate it byte for byte the same as the
            // shipped default.
            Files.delete(file);
            WorldDevourerConfig.load();
            assertEquals(original, Files.readString(file));
            // A partial file with three sections: load must keep these edited values and append
            // every missing key as its own "key = " line.
            Files.writeString(file, "[general]\nauto_equip_interval = 7\n\n[taken]\ncurse_depth_per_level = 3\n\n"
                    + "[trait_caps]\n\"l2hostility:tank\" = 100\n");
            WorldDevourerConfig.load();
            String migrated = Files.readString(file);
            for (String key : List.of("anvil_bypass_enchant_cap", "attr_deduction_compensation", "attr_deduction_factor",
                    "attr_deduction_interval", "attr_deduction_loop_guard", "attr_deduction_ignore_modifiers")) {
                assertTrue(migrated.contains("\n" + key + " = "), key);
            }
            assertEquals(7, WorldDevourerConfig.AUTO_EQUIP_INTERVAL);
            assertEquals(3, WorldDevourerConfig.CURSE_DEPTH_PER_LEVEL);
            assertTrue(WorldDevourerConfig.ANVIL_BYPASS_ENCHANT_CAP);
            // Only the first two ignore-list entries are checked, so other entries may follow
            // them.
            assertEquals(List.of("flesh_negate_add", "flesh_negate_base"), WorldDevourerConfig.ATTR_DEDUCTION_IGNORE_MODIFIERS.subList(0, 2));
            // The trait_caps table overrides the tank cap: 100 here against the default 2048
            // checked after restore.
            assertEquals(100, WorldDevourerTraitManager.getOfferingCap("l2hostility:tank"));
        } finally {
            // Restores the original text and reloads so later tests see the defaults again.
            Files.writeString(file, original);
            WorldDevourerConfig.load();
        }
        assertEquals(2048, WorldDevourerTraitManager.getOfferingCap("l2hostility:tank"));
        assertEquals(20, WorldDevourerConfig.AUTO_EQUIP_INTERVAL);
    }

    // ---- 2. auto-equip ----

    @Test
    void autoEquipOnLoginRespawnAndInterval() {
        ServerPlayer p = TestHost.join();
        // The exact chat line expected on each auto-equip; the last assertion counts it.
        String line = "§6[世界之喰煞] §b契约已自动佩戴";
        p.m_150109_().add(contract());
        // Posting the login event equips the contract from inventory and empties slot 0, where add
        // put it.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertFalse(worn(p).m_41619_());
        assertTrue(p.m_150109_().m_8020_(0).m_41619_());
        assertEquals(line, TestHost.lastMessage(p));

        // Equipping the empty stack takes the contract off, so the next step can show another
        // equip path.
        TestHost.equip(p, ItemStack.f_41583_);
        p.m_150109_().add(contract());
        p.respawn(true); // back from the End: not equipped
        assertTrue(worn(p).m_41619_());
        // An ordinary respawn does equip, unlike the End return above.
        p.respawn(false);
        assertFalse(worn(p).m_41619_());

        TestHost.equip(p, ItemStack.f_41583_);
        p.m_150109_().add(contract());
        while (p.f_19797_ % 20 != 19) tick(p, 1);
        assertTrue(worn(p).m_41619_());
        tick(p, 1);
        assertFalse(worn(p).m_41619_());
        // Three lines in all: login, the ordinary respawn and the interval equip; the End respawn
        // added none.
        assertEquals(3, p.receivedMessages.stream().filter(c -> c.getString().equals(line)).count());
    }

    // ---- 3. equip / unequip ----

    @Test
    void luckZeroedWhileWornUnequipInCreativeClearsAll() {
        ServerPlayer p = TestHost.join();
        p.m_9236_().dayTime = 13000;
        // Two permanent modifiers: +3 shows as 3.0 from m_36336_ once the contract is off, and -4
        // leaves 20 - 4 = 16 from m_21233_.
        p.m_21051_(Attributes.f_22286_).addPermanentModifier(new AttributeModifier(UUID.randomUUID(), "clover", 3, AttributeModifier.Operation.ADDITION));
        p.m_21051_(Attributes.f_22276_).addPermanentModifier(new AttributeModifier(UUID.randomUUID(), "curse", -4, AttributeModifier.Operation.ADDITION));
        ItemStack c = contract();
        TestHost.equip(p, c);
        // While worn, m_36336_ reads 0 despite the +3 modifier.
        assertEquals(0.0F, p.m_36336_());
        p.m_20194_().leavePlayer(p);
        p.m_20194_().rejoinPlayer(p); // the zeroing modifier is not saved; Curios equips the worn contract again on the first tick
        assertEquals(3.0F, p.m_36336_());
        tick(p, 1);
        assertEquals(0.0F, p.m_36336_());
        // A tank count and a poison effect make the contract add its trait, deduction and debuff
        // modifiers, so at least five names start with world_devourer after ten ticks.
        count(p, "tank", 1);
        p.m_7292_(new MobEffectInstance(MobEffects.POISON, 200, 0));
        tick(p, 10);
        assertTrue(p.m_21204_().m_22170_().stream().flatMap(i -> i.m_22122_().stream())
                .filter(m -> m.m_22214_().startsWith("world_devourer")).count() >= 5);

        ICurio curio = c.getCapability(CuriosCapability.ITEM).resolve().get();
        // Context for slot index 0 of the psionic_contract slot type, used for both canUnequip
        // checks.
        SlotContext slot = new SlotContext("psionic_contract", p, 0, false, true);
        // Survival wearers cannot take it off; switching to creative flips the answer.
        assertFalse(curio.canUnequip(slot));
        p.m_143403_(GameType.CREATIVE);
        assertTrue(curio.canUnequip(slot));
        // Unequipping must remove every world_devourer modifier and bring back the 3 and the 16
        // seen before equipping.
        TestHost.equip(p, ItemStack.f_41583_);
        assertEquals(3.0F, p.m_36336_());
        assertEquals(16.0F, p.m_21233_());
        assertEquals(List.of(), p.m_21204_().m_22170_().stream().flatMap(i -> i.m_22122_().stream())
                .map(AttributeModifier::m_22214_).filter(n -> n.startsWith("world_devourer")).toList());
    }

    // ---- 4. curse depth ----

    @Test
    void depthIsCurseLevelsOnArmorHandsAndCurios() {
        ServerPlayer p = wearer();
        // Depth sums curse enchantment levels: binding 1 on the head plus vanishing 1 in the main
        // hand is 2, and sharpness in the offhand adds nothing.
        p.m_8061_(EquipmentSlot.HEAD, enchanted(Items.DIAMOND_HELMET, Enchantments.BINDING_CURSE, 1));
        p.m_8061_(EquipmentSlot.MAINHAND, enchanted(Items.IRON_SWORD, Enchantments.VANISHING_CURSE, 1));
        p.m_8061_(EquipmentSlot.OFFHAND, enchanted(Items.IRON_SWORD, Enchantments.SHARPNESS, 3)); // no curse: no depth
        tick(p, 1);
        assertEquals(2, worn(p).m_41783_().m_128451_("world_devourer_depth"));
        // Removing the cursed helmet lowers depth to 1 on the next tick, so depth is recomputed
        // rather than only raised.
        p.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        tick(p, 1);
        assertEquals(1, worn(p).m_41783_().m_128451_("world_devourer_depth"));
    }

    // ---- 5. debuff resistance ----

    @Test
    void harmfulEffectsGiveUniversalResistance() {
        ServerPlayer p = wearer();
        // Two effects at amplifiers 1 and 0 plus regeneration, with the modifier expected at 0.03
        // after one tick.
        p.m_7292_(new MobEffectInstance(MobEffects.POISON, 200, 1));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 0));
        p.m_7292_(new MobEffectInstance(MobEffects.REGENERATION, 200, 4));
        tick(p, 1);
        AttributeInstance ur = p.m_21051_(ModAttributes.UNIVERSAL_RESISTANCE.get());
        assertEquals(0.03, ur.m_22111_(DEBUFF_RESIST).m_22218_(), 1e-9);
        // Once the two effects are removed, the next tick must drop the modifier outright, not
        // leave it at zero.
        p.m_21195_(MobEffects.POISON);
        p.m_21195_(MobEffects.f_19613_);
        tick(p, 1);
        assertNull(ur.m_22111_(DEBUFF_RESIST));
    }

    // ---- 6. sunlight ----

    @Test
    void sunlightBurnsByDayUnderOpenSkyOnly() {
        ServerPlayer p = wearer();
        // Health settles at 10 because the wearer's max health reads 10 in the next test.
        tick(p, 2);
        assertEquals(10.0F, p.m_21223_());
        tick(p, 1);
        assertEquals(10.0F, p.m_21223_()); // night
        p.m_9236_().dayTime = 1000;
        tick(p, 1);
        // By day under open sky one tick costs 1% of the 10 health times 3: 10 - 0.3 = 9.7.
        assertEquals(10.0F - 10.0F * 0.01F * 3.0F, p.m_21223_(), 1e-4);
        // Restores health and clears invulnerableTime so a second burn could land if the roof did
        // not stop it.
        p.m_21153_(10.0F);
        p.invulnerableTime = 0;
        // Stone three blocks above the player's block covers the sky, so no burn follows.
        p.m_9236_().setBlock(p.m_20183_().offset(0, 3, 0), Blocks.STONE.m_49966_());
        tick(p, 1);
        assertEquals(10.0F, p.m_21223_());
    }

    // ---- 7, 8, 9. kills: all-attributes multiplier, new types, double drops ----

    @Test
    void allAttributesHalvedAndBlacklistedNamespaceSpared() {
        // An attribute in the additional_attributes namespace with base 8; it must still read 8
        // while max health is halved to 10.
        ResourceLocation id = new ResourceLocation("additional_attributes", "test_power");
        synchronized (WorldDevourerTest.class) {
            if (!ForgeRegistries.ATTRIBUTES.containsKey(id)) ForgeRegistries.ATTRIBUTES.register(id, new Attribute("test_power", 8.0, 0.0, 100.0));
        }
        ServerPlayer p = wearer();
        tick(p, 1);
        assertEquals(10.0F, p.m_21233_());
        assertEquals(8.0, p.m_21133_(ForgeRegistries.ATTRIBUTES.getValue(id)));
        Zombie z = spawn(EntityType.ZOMBIE, p, 2);
        // The first kill of a new type moves the multiplier from -0.5 to -0.498, giving 20 × 0.502
        // = 10.04.
        z.m_6469_(p.m_269291_().playerAttack(p), 100.0F);
        tick(p, 1);
        assertEquals(20.0F * (1.0F - 0.498F), p.m_21233_(), 1e-4);
        count(p, "ragnarok", 1); // stage 1: +0.04
        tick(p, 1);
        // -0.498 + 0.04 = -0.458, so max health is 20 × 0.542 = 10.84.
        assertEquals(20.0F * (1.0F - 0.458F), p.m_21233_(), 1e-4);
    }

    @Test
    void killsRecordNewTypesOnceAndDropTwice() {
        ServerPlayer p = wearer();
        // Two zombies each holding a stick, both killed by the wearer.
        for (int i = 0; i < 2; i++) {
            Zombie z = spawn(EntityType.ZOMBIE, p, 2);
            z.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.STICK));
            z.m_6469_(p.m_269291_().playerAttack(p), 100.0F);
        }
        // The new-type line appears once even though two zombies died.
        assertEquals(1, p.receivedMessages.stream()
                .filter(c -> c.getString().equals("§6[世界之喰煞] §b新种类：minecraft:zombie（全属性+0.2%，掉落×2）")).count());
        // Four sticks lie in the world: each of the two kills dropped its stick twice.
        assertEquals(4, p.m_9236_().allEntities().stream().filter(e -> e instanceof ItemEntity ie && ie.m_32055_().m_150930_(Items.STICK)).count());
        // killed by a mob, not the wearer: one drop
        Zombie victim = spawn(EntityType.ZOMBIE, p, 3);
        victim.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.COAL));
        // The damage source names another zombie as the attacker, so the doubling does not apply.
        victim.m_6469_(p.m_269291_().mobAttack(spawn(EntityType.ZOMBIE, p, 4)), 100.0F);
        assertEquals(1, p.m_9236_().allEntities().stream().filter(e -> e instanceof ItemEntity ie && ie.m_32055_().m_150930_(Items.COAL)).count());
    }

    // ---- 10. trait offering ----

    @Test
    void offeringCountsUpToCapCreativeFillsAndBonusesApply() {
        ServerPlayer p = wearer();
        // A stack of 10 tank items is used from the main hand; all 10 are taken and the count
        // becomes 10.
        ItemStack held = new ItemStack(trait("tank"), 10);
        p.m_8061_(EquipmentSlot.MAINHAND, held);
        assertEquals(InteractionResult.SUCCESS, p.useItem(InteractionHand.MAIN_HAND));
        assertEquals(10, WorldDevourerTraitManager.getCount(worn(p), "l2hostility:tank"));
        assertTrue(held.m_41619_());
        // The chat line reports stage 2 at a total of 10.
        assertEquals("§6[世界之喰煞] §d献祭词条「重装」§b×10 个§d，累计 10 个 §e§l→ 阶段 2", TestHost.lastMessage(p));
        tick(p, 1);
        // At 10 tank the contract adds 0.8 under world_devourer_trait_mb and 40 under
        // world_devourer_trait_add.
        assertEquals(0.8, mod(p, Attributes.f_22276_, "world_devourer_trait_mb"), 1e-9);
        assertEquals(40.0, mod(p, Attributes.f_22284_, "world_devourer_trait_add"), 1e-9);
        // 20 × 1.8 × 0.5 = 18: the 0.8 bonus is applied, then the wearer's halving.
        assertEquals(20.0F * 1.8F * 0.5F, p.m_21233_(), 1e-4);
        p.respawn(false); // a new entity: trait bonuses and the halving are applied again
        tick(p, 1);
        assertEquals(20.0F * 1.8F * 0.5F, p.m_21233_(), 1e-4);

        // In creative one item raises the count straight to the 2048 cap and leaves the stack at
        // 1.
        p.m_143403_(GameType.CREATIVE);
        ItemStack one = new ItemStack(trait("tank"), 1);
        p.m_8061_(EquipmentSlot.MAINHAND, one);
        p.useItem(InteractionHand.MAIN_HAND);
        assertEquals(2048, WorldDevourerTraitManager.getCount(worn(p), "l2hostility:tank"));
        assertEquals(1, one.m_41613_());
        assertEquals(InteractionResult.PASS, p.useItem(InteractionHand.MAIN_HAND)); // at the cap: not taken

        // Eight reprint items used in survival must change the offhand sword's enchantments and
        // leave no reprint pending afterwards.
        p.m_143403_(GameType.SURVIVAL);
        ItemStack off = enchanted(Items.IRON_SWORD, Enchantments.SHARPNESS, 1);
        p.m_8061_(EquipmentSlot.OFFHAND, off);
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(trait("reprint"), 8));
        p.useItem(InteractionHand.MAIN_HAND);
        assertNotEquals(Map.of(Enchantments.SHARPNESS, 1), EnchantmentHelper.m_44831_(off));
        assertEquals(0, WorldDevourerTraitManager.getReprintPending(worn(p)));
    }

    // ---- 11. trait tick effects ----

    @Test
    void traitTickEffectsOnWearerAndSurroundings() {
        ServerPlayer p = wearer();
        // Counts per trait; the amplifiers expected below follow from these numbers.
        for (String[] t : new String[][] {{"protection", "8"}, {"moonwalk", "6"}, {"weakness", "4"}, {"slowness", "1"},
                {"invisible", "6"}, {"gravity", "8"}, {"killer_aura", "1"}, {"regenerate", "1"}}) {
            count(p, t[0], Integer.parseInt(t[1]));
        }
        // One pending reprint, expected to be used on the plain offhand sword by the 20th tick.
        WorldDevourerTraitManager.addReprintPending(worn(p), 1);
        ItemStack off = new ItemStack(Items.IRON_SWORD);
        p.m_8061_(EquipmentSlot.OFFHAND, off);
        // f_19597_ at amplifier 2 on the wearer; it reads as absent (-1) after 19 ticks.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 2));
        // near at 5 blocks and far at 12 set the range of the aura and the debuffs on mobs.
        Zombie near = spawn(EntityType.ZOMBIE, p, 5), far = spawn(EntityType.ZOMBIE, p, 12);
        // 19 ticks: the wearer's own effects are already in place, while the mob effects, damage
        // and healing seen below come only on the 20th tick.
        tick(p, 19);
        assertEquals(List.of(0, 1, 1, 0, -1), List.of(amp(p, MobEffects.f_19606_), amp(p, MobEffects.f_19603_),
                amp(p, MobEffects.f_19600_), amp(p, MobEffects.f_19596_), amp(p, MobEffects.f_19597_)));
        assertEquals(20.0F, near.m_21223_());
        // Health 5, then one more tick heals 0.1 to 5.1.
        p.m_21153_(5.0F);
        tick(p, 1);
        assertEquals(5.1F, p.m_21223_(), 1e-4);
        // near gets both effects at amplifier 0 and falls from 20 to 10; far at 12 gets only
        // f_19619_ and keeps full health.
        assertEquals(List.of(0, 0), List.of(amp(near, MobEffects.f_19619_), amp(near, MobEffects.f_19597_)));
        assertEquals(List.of(0, -1), List.of(amp(far, MobEffects.f_19619_), amp(far, MobEffects.f_19597_)));
        assertEquals(10.0F, near.m_21223_());
        assertEquals(20.0F, far.m_21223_());
        // The pending reprint gave the bare sword exactly one enchantment.
        assertEquals(1, EnchantmentHelper.m_44831_(off).size());
        assertEquals(0, WorldDevourerTraitManager.getReprintPending(worn(p)));
    }

    // ---- 12. damage rules ----

    @Test
    void wearerHitsGainCurseAndAttackTraitBonuses() {
        ServerPlayer p = wearer();
        // One cursed armour piece gives the ×1.02 damage factor.
        p.m_8061_(EquipmentSlot.HEAD, enchanted(Items.DIAMOND_HELMET, Enchantments.BINDING_CURSE, 1));
        for (String t : List.of("corrosion", "erosion", "counter_strike", "repelling", "pulling")) count(p, t, 64);
        count(p, "drain", 1);
        // near at 2 and far at 11 blocks: pulling uses (5 - 2) and repelling uses (11 - 8) in the
        // sums below.
        Zombie near = spawn(EntityType.ZOMBIE, p, 2), far = spawn(EntityType.ZOMBIE, p, 11);
        near.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
        near.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 0));
        for (Zombie z : List.of(near, far)) {
            // Max and current health of 100 so the boosted hits do not kill and the damage stays
            // measurable.
            z.m_21051_(Attributes.f_22276_).setBaseValue(100.0);
            z.m_21153_(100.0F);
        }
        p.m_6469_(p.m_269291_().mobAttack(near), 1.0F); // near becomes the counter-strike target
        near.m_6469_(p.m_269291_().playerAttack(p), 10.0F);
        // 1 piece: corrosion .2 + erosion .75 + counter .5 + drain .05 + pulling (5-2)*.2 = 2.1; curse ×1.02
        assertEquals(100.0F - 10.0F * 1.02F * 3.1F, near.m_21223_(), 1e-3);
        far.m_6469_(p.m_269291_().playerAttack(p), 10.0F);
        // erosion 1.0 + repelling (11-8)*.08
        assertEquals(100.0F - 10.0F * 1.02F * 2.24F, far.m_21223_(), 1e-3);

        // With a master count of 1, a tamed wolf's 10 damage removes 14.
        count(p, "master", 1);
        Wolf w = spawn(EntityType.WOLF, p, 1);
        w.tame(p);
        // Clears invulnerableTime, or the wolf's hit would be ignored right after the earlier one.
        far.invulnerableTime = 0;
        float before = far.m_21223_();
        far.m_6469_(p.m_269291_().mobAttack(w), 10.0F);
        assertEquals(14.0F, before - far.m_21223_(), 1e-3);
    }

    @Test
    void wearerTakesTripleWithAdaptiveAndReflect() {
        ServerPlayer p = wearer();
        // Two ticks let health settle at the halved maximum of 10.
        tick(p, 2);
        count(p, "adaptive", 1);
        count(p, "reflect", 1);
        Zombie z = spawn(EntityType.ZOMBIE, p, 2);
        // A 1 damage hit removes 3, leaving 7.
        p.m_6469_(p.m_269291_().mobAttack(z), 1.0F);
        assertEquals(7.0F, p.m_21223_(), 1e-4);
        // Reflect costs the zombie a sliver: below 20 but above 19.99.
        assertTrue(z.m_21223_() < 20.0F && z.m_21223_() > 19.99F);
        p.invulnerableTime = 0;
        p.m_6469_(p.m_269291_().mobAttack(z), 1.0F);
        // The second hit takes 3 × 0.8 = 2.4, so adaptive cuts 20% after the first hit.
        assertEquals(7.0F - 2.4F, p.m_21223_(), 1e-4);
    }

    // ---- 13. deduction compensation ----

    @Test
    void negativeModifiersCompensatedTwiceContractOwnExcepted() {
        ServerPlayer p = wearer();
        UUID curse = UUID.randomUUID();
        // A -4 curse and a -2 flesh_negate_add; the latter is in the ignore list, so only the -4
        // is compensated.
        p.m_21051_(Attributes.f_22276_).m_22118_(new AttributeModifier(curse, "curse", -4, AttributeModifier.Operation.ADDITION));
        p.m_21051_(Attributes.f_22276_).m_22118_(new AttributeModifier(UUID.randomUUID(), "flesh_negate_add", -2, AttributeModifier.Operation.ADDITION));
        tick(p, 10);
        // Compensation is twice the deduction: 2 × 4 = 8.
        assertEquals(8.0, mod(p, Attributes.f_22276_, "world_devourer_taken5_addition"), 1e-9);
        assertEquals(0.0, mod(p, Attributes.f_22286_, "world_devourer_taken5_multiply_total"));
        // (20 - 4 - 2 + 8) × 0.5 = 11.
        assertEquals((20 - 4 - 2 + 8) * 0.5F, p.m_21233_(), 1e-4);
        // Removing the curse modifier must also clear the compensation within 10 ticks.
        p.m_21051_(Attributes.f_22276_).m_22120_(curse);
        tick(p, 10);
        assertEquals(0.0, mod(p, Attributes.f_22276_, "world_devourer_taken5_addition"));
    }

    // ---- 14. curse scan ----

    @Test
    void curseScanCursesEnchantableItemsWithoutOne() {
        ServerPlayer p = wearer();
        ItemStack plain = new ItemStack(Items.IRON_SWORD), cursed = enchanted(Items.IRON_SWORD, Enchantments.BINDING_CURSE, 1);
        ItemStack sharp = enchanted(Items.IRON_SWORD, Enchantments.SHARPNESS, 2), sticks = new ItemStack(Items.STICK, 5);
        // A plain sword, one already cursed, one with sharpness 2 and five sticks.
        for (ItemStack s : List.of(plain, cursed, sharp, sticks)) p.m_150109_().add(s);
        // Nothing changes in the first 19 ticks; the scan runs on the 20th.
        tick(p, 19);
        assertTrue(EnchantmentHelper.m_44831_(plain).isEmpty());
        tick(p, 1);
        for (ItemStack s : List.of(plain, sharp)) {
            // The plain and sharpness swords each gain exactly one enchantment counted by
            // Enchantment::m_6589_.
            assertEquals(1, EnchantmentHelper.m_44831_(s).keySet().stream().filter(Enchantment::m_6589_).count());
        }
        // Sharpness keeps level 2, the cursed sword keeps only binding 1, and the sticks stay
        // unenchanted.
        assertEquals(2, EnchantmentHelper.m_44831_(sharp).get(Enchantments.SHARPNESS));
        assertEquals(Map.of(Enchantments.BINDING_CURSE, 1), EnchantmentHelper.m_44831_(cursed));
        assertTrue(EnchantmentHelper.m_44831_(sticks).isEmpty());
    }

    // ---- 15. hostility ----

    @Test
    void mobsInRangeTargetWearerButNotItsPets() {
        ServerPlayer p = wearer();
        // A zombie at 30 blocks targets the wearer, one at 40 does not; the tamed wolf leaves its
        // owner alone and the untamed one attacks.
        Zombie near = spawn(EntityType.ZOMBIE, p, 30), far = spawn(EntityType.ZOMBIE, p, 40);
        Wolf pet = spawn(EntityType.WOLF, p, 5), stray = spawn(EntityType.WOLF, p, 6);
        pet.tame(p);
        tick(p, 20);
        assertSame(p, near.m_5448_());
        assertNull(far.m_5448_());
        assertNull(pet.m_5448_());
        assertSame(p, stray.m_5448_());
    }

    // ---- 16. no sleep, teleport lock ----

    @Test
    void sleepRefusedAndEnderTeleportsLockedNearby() {
        ServerPlayer p = wearer();
        // Sleep is refused with OTHER_PROBLEM and the player stays awake.
        assertEquals(Player.BedSleepingProblem.OTHER_PROBLEM, p.sleepInBed(new BlockPos(1, 0, 0)));
        assertFalse(p.sleeping);
        assertEquals("§c[世界之喰煞] 世界尚未被吞噬……你怎能安然入睡？", TestHost.lastMessage(p));
        Zombie near = spawn(EntityType.ZOMBIE, p, 10), far = spawn(EntityType.ZOMBIE, p, 20);
        // With a teleport count of 7 the near zombie may still move from 10 to 12.
        count(p, "teleport", 7);
        assertTrue(near.enderTeleport(12, 0, 0));
        // At 8 the same zombie's move to 30 is refused and it stays at 12, while the zombie at 20
        // and the wearer can still teleport.
        count(p, "teleport", 1);
        assertFalse(near.enderTeleport(30, 0, 0));
        assertEquals(12.0, near.m_20185_());
        assertTrue(far.enderTeleport(25, 0, 0));
        assertTrue(p.enderTeleport(3, 0, 0));
    }

    // ---- 17. gift 6 ----

    @Test
    void gift6SyncsDebuffsAndTurnsHealingToHarm() {
        ServerPlayer p = wearer();
        // Two effects at amplifiers 1 and 2, with the check falling on the 100th tick.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 400, 1));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 2));
        tick(p, 99);
        assertEquals(-1, amp(p, MobEffects.f_19599_));
        tick(p, 1);
        // On the 100th tick three effects appear at amplifiers 4, 3 and 0.
        assertEquals(List.of(4, 3, 0), List.of(amp(p, MobEffects.f_19599_), amp(p, MobEffects.f_19613_), amp(p, MobEffects.f_19597_)));
        // f_19601_ at amplifier 1 is gone one tick later and f_19602_ at amplifier 2 stands in its
        // place.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19601_, 20, 1));
        tick(p, 1);
        assertEquals(-1, amp(p, MobEffects.f_19601_));
        assertEquals(2, amp(p, MobEffects.f_19602_));
    }

    // ---- 18. tooltips ----

    @Test
    void traitTooltipAndContractLayers() {
        ServerPlayer p = wearer();
        // Tooltips read through a real player, so offered counts come from that player's worn
        // contract.
        List<String> lines = new ItemStack(trait("tank")).getTooltipLines(p, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
        assertTrue(lines.contains("§d[世界之喰煞] §7词条献祭 · §b重装"));
        assertTrue(lines.contains("§8尚未献祭"));
        count(p, "tank", 10);
        lines = new ItemStack(trait("tank")).getTooltipLines(p, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
        // After 10 tank the line shows stage 2 of 5 and the 2048 cap.
        assertTrue(lines.contains("§e已献祭 §a10 §e个  §7当前阶段 §a2/5§e （上限 §a2048§e）"), lines.toString());
        // Items other than traits get no line with the marker.
        assertTrue(new ItemStack(Items.STICK).getTooltipLines(p, TooltipFlag.NORMAL).stream().noneMatch(l -> l.getString().contains("世界之喰煞")));

        ItemStack c = worn(p);
        assertEquals("{{icy_lib:world_devourer}}Contract of the World Devourer", c.getTooltipLines(p, TooltipFlag.NORMAL).get(0).getString());
        try {
            String plain = String.join("\n", c.getTooltipLines(p, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
            // shiftDown and controlDown are static, so each layer is read after one more flag is
            // set.
            Screen.shiftDown = true;
            String shift = String.join("\n", c.getTooltipLines(p, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
            Screen.controlDown = true;
            String ctrl = String.join("\n", c.getTooltipLines(p, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
            // The plain tooltip shows the short price line; shift adds the curse-enchant detail
            // and the anvil text; control shows depth and drops the price.
            assertTrue(plain.contains("Price 1{{/}}") && !plain.contains("Price 1 Curse Enchant"));
            assertTrue(shift.contains("Price 1 Curse Enchant") && shift.contains("anvil"));
            assertTrue(ctrl.contains("Current Contract Depth") && !ctrl.contains("Price 1"));
        } finally {
            // Both flags are cleared in finally because every other test's tooltips read them.
            Screen.shiftDown = Screen.controlDown = false;
        }
    }

    // ---- 19. anvil bypass ----

    @Test
    void anvilBypassesLevelCapAndTooExpensiveWhileWorn() {
        ServerPlayer p = wearer();
        // Level 100 so the 39 cost below can be paid.
        p.experienceLevel = 100;
        AnvilMenu anvil = new AnvilMenu(p);
        // Two sharpness 5 books merge to sharpness 6 while the contract is worn.
        anvil.setInput(0, enchanted(Items.ENCHANTED_BOOK, Enchantments.SHARPNESS, 5));
        anvil.setInput(1, enchanted(Items.ENCHANTED_BOOK, Enchantments.SHARPNESS, 5));
        assertEquals(6, EnchantmentHelper.m_44831_(anvil.getResult()).get(Enchantments.SHARPNESS));
        ItemStack worked = enchanted(Items.ENCHANTED_BOOK, Enchantments.SHARPNESS, 5);
        // A RepairCost of 39 gives a total of 39 for the wearer, paid from 100 levels to leave 61.
        worked.m_41784_().m_128405_("RepairCost", 39);
        anvil.setInput(0, worked);
        assertEquals(39, anvil.getCost());
        assertFalse(anvil.take().m_41619_());
        assertEquals(61, p.experienceLevel);

        // A player without the contract gets sharpness 5 from the same books, and at a cost of 44
        // no result at all.
        ServerPlayer plain = TestHost.join();
        AnvilMenu other = new AnvilMenu(plain);
        other.setInput(0, enchanted(Items.ENCHANTED_BOOK, Enchantments.SHARPNESS, 5));
        other.setInput(1, enchanted(Items.ENCHANTED_BOOK, Enchantments.SHARPNESS, 5));
        assertEquals(5, EnchantmentHelper.m_44831_(other.getResult()).get(Enchantments.SHARPNESS));
        other.setInput(0, worked.m_41777_());
        assertEquals(44, other.getCost());
        assertTrue(other.getResult().m_41619_());

        // With the config flag off the wearer is treated like that player: cost 44 and an empty
        // result; the flag is restored in finally since it is static.
        WorldDevourerConfig.ANVIL_BYPASS_ENCHANT_CAP = false;
        try {
            anvil.setInput(0, worked.m_41777_());
            anvil.setInput(1, enchanted(Items.ENCHANTED_BOOK, Enchantments.SHARPNESS, 5));
            assertEquals(44, anvil.getCost());
            assertTrue(anvil.getResult().m_41619_());
        } finally {
            WorldDevourerConfig.ANVIL_BYPASS_ENCHANT_CAP = true;
        }
    }
}
