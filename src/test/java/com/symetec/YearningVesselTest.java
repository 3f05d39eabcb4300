/*
 * Tests the vessel contract. Each test drives the test host's server through joins, ticks, item
 * use, villager trades and combat, then checks attributes, health, hunger, experience, inventory
 * slots and tooltips. Helpers put on a vessel with chosen metals already offered, mark stacks as
 * already judged so the devour step passes them by, and place stacks in the selected hotbar slot.
 * Config fields and the metal cache are static and shared, so tests that change them restore them
 * in finally blocks.
 */
package com.symetec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import com.mojang.logging.LogUtils;
import com.symetec.config.YearningVesselConfig;
import com.symetec.event.VesselEventHandler;
import com.symetec.item.ModItems;
import com.symetec.util.VesselDepthManager;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;

import top.theillusivec4.curios.Curios;

class YearningVesselTest {
    static { TestHost.config(""); }

    // ---- helpers ----

    private static ItemStack wear(ServerPlayer player, String... offered) {
        // Each metal id is looked up in the item registry and offered with a stack of 8 before the
        // vessel is equipped.
        ItemStack vessel = new ItemStack(ModItems.YEARNING_VESSEL_CONTRACT.get());
        for (String metal : offered) {
            Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(metal));
            VesselDepthManager.tryAddMetalOffering(vessel, new ItemStack(item, 8));
        }
        TestHost.equip(player, vessel);
        return vessel;
    }

    /** A stack that already came through the devour judgement. */
    private static ItemStack judged(Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        // Marks the stack as judged, so the devour roll in the devour test never removes it.
        stack.m_41784_().m_128379_(VesselEventHandler.TAG_VESSEL_JUDGED, true);
        return stack;
    }

    private static void hold(ServerPlayer player, ItemStack stack) {
        // Replaces whatever sits in the selected hotbar slot.
        player.m_150109_().m_6836_(player.m_150109_().selected, stack);
    }

    private static double value(ServerPlayer player, net.minecraft.world.entity.ai.attributes.Attribute attribute) {
        return player.m_21133_(attribute);
    }

    private static Zombie zombie(ServerPlayer player) {
        return TestHost.spawn(EntityType.ZOMBIE, player, 0, 0);
    }

    private static String lines(List<Component> tooltip) {
        StringBuilder sb = new StringBuilder();
        for (Component c : tooltip) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    // ---- 1. config ----

    @Test
    void configWrittenMigratedEditedAndTablesReplaceDefaults() throws Exception {
        var file = TestHost.config("yearning_vessel.toml");
        String original = Files.readString(file);
        try {
            // Deleting the file and loading must regenerate the shipped default exactly.
            Files.delete(file);
            YearningVesselConfig.load();
            assertEquals(original, Files.readString(file));
            // The last load log line reports 45 metals and 2 tribute tiers for the default file.
            String loaded = LogUtils.LINES.stream().filter(l -> l.contains("Loaded YearningVessel")).reduce((a, b) -> b).orElseThrow();
            assertTrue(loaded.endsWith("(45 metals, 2 tribute tiers)"), loaded);

            // Builds an older file: two old keys stand in for devour_base_chance, two values are
            // edited, and everything from the first [[tribute]] on becomes one dirt tier at depth
            // 0 and one stone metal.
            String old = original.replace("devour_base_chance = 0.8", "devour_chance = 0.5\ndevour_zero_depth = 50")
                    .replace("tribute_damage_min = 5.0", "tribute_damage_min = 7.5").replace("cost = 8", "cost = 4");
            old = old.substring(0, old.indexOf("\n[[tribute]]")) + "\n[[tribute]]\nmin_depth = 0\nblock = \"minecraft:dirt\"\n"
                    + "[[metals]]\nname = \"minecraft:stone\"\noffering_depth = 3\n";
            Files.writeString(file, old);
            YearningVesselConfig.load();
            String migrated = Files.readString(file);
            // The old keys are gone and the new key is added with its default 0.8.
            assertTrue(migrated.contains("devour_base_chance = 0.8"));
            assertFalse(migrated.contains("devour_chance =") || migrated.contains("devour_zero_depth ="));
            assertEquals(7.5, YearningVesselConfig.TRIBUTE_DAMAGE_MIN);
            assertEquals(4, YearningVesselConfig.OFFERING_COST);
            assertEquals(0.8, YearningVesselConfig.DEVOUR_BASE_CHANCE);
            // The file's tables replace the defaults: stone is the only metal, and dirt is owed
            // even at depth 50.
            assertEquals(java.util.Set.of("minecraft:stone"), VesselDepthManager.ALL_METALS);
            assertEquals(3, YearningVesselConfig.getOfferingDepth("minecraft:stone"));
            assertEquals("minecraft:dirt", YearningVesselConfig.getRequiredTributeBlock(50));
        } finally {
            // Restoring the file brings back 45 metals and the netherite block owed at depth 5.
            Files.writeString(file, original);
            YearningVesselConfig.load();
        }
        assertEquals(45, YearningVesselConfig.METALS.size());
        assertEquals("minecraft:netherite_block", YearningVesselConfig.getRequiredTributeBlock(5));
    }

    // ---- 2. auto-equip ----

    @Test
    void autoEquipEveryTwentyTicksInSurvivalOnRespawnAndNotWhenOff() {
        ServerPlayer player = TestHost.join();
        var server = player.m_20194_();
        player.m_150109_().add(new ItemStack(ModItems.YEARNING_VESSEL_CONTRACT.get()));
        // In creative, 20 ticks equip nothing.
        player.m_143403_(GameType.CREATIVE);
        server.tick(20);
        assertTrue(VesselEventHandler.findVessel(player).m_41619_());
        player.m_143403_(GameType.SURVIVAL);
        // In survival nothing happens for 19 ticks, then the 20th tick equips the contract and
        // sends the message.
        server.tick(19);
        assertTrue(VesselEventHandler.findVessel(player).m_41619_());
        server.tickServer();
        assertFalse(VesselEventHandler.findVessel(player).m_41619_());
        assertEquals("§6[渴求之器具] §b契约已自动佩戴", TestHost.lastMessage(player));
        // Every stack read through f_35974_ is empty, so the contract left the inventory.
        assertTrue(player.m_150109_().f_35974_.stream().allMatch(ItemStack::m_41619_));

        ServerPlayer other = TestHost.join();
        other.m_150109_().add(new ItemStack(ModItems.YEARNING_VESSEL_CONTRACT.get()));
        // With AUTO_EQUIP off a respawn does not equip; the flag is restored in finally and the
        // next respawn does.
        YearningVesselConfig.AUTO_EQUIP = false;
        try {
            other.respawn(false);
            assertTrue(VesselEventHandler.findVessel(other).m_41619_());
        } finally {
            YearningVesselConfig.AUTO_EQUIP = true;
        }
        other.respawn(false);
        assertFalse(VesselEventHandler.findVessel(other).m_41619_());
    }

    // ---- 3. equip / unequip ----

    @Test
    void wearingHalvesSpeedsAndOnlyCreativeTakesItOff() {
        ServerPlayer player = TestHost.join();
        // One offered iron and 64 judged iron: after 3 ticks f_22279_ and f_22283_ are half their
        // unworn 0.7 and 4.0, and f_22284_ gains 5.
        wear(player, "minecraft:iron_ingot");
        player.m_150109_().add(judged(Items.IRON_INGOT, 64));
        player.m_20194_().tick(3);
        assertEquals(0.35, value(player, Attributes.f_22279_), 1e-9);
        assertEquals(2.0, value(player, Attributes.f_22283_), 1e-9);
        assertEquals(5.0, value(player, Attributes.f_22284_), 1e-9);

        // In survival tryUnequip returns an empty stack and the vessel stays on.
        assertTrue(Curios.tryUnequip(player, "psionic_contract", 0).m_41619_());
        assertFalse(VesselEventHandler.findVessel(player).m_41619_());
        player.m_143403_(GameType.CREATIVE);
        // In creative it comes off, every value returns to its unworn level, and the player's
        // cache entry is removed.
        assertTrue(Curios.tryUnequip(player, "psionic_contract", 0).m_150930_(ModItems.YEARNING_VESSEL_CONTRACT.get()));
        assertEquals(0.7, value(player, Attributes.f_22279_), 1e-9);
        assertEquals(4.0, value(player, Attributes.f_22283_), 1e-9);
        assertEquals(0.0, value(player, Attributes.f_22284_), 1e-9);
        assertNull(VesselEventHandler.METAL_STATE_CACHE.get(player.m_20148_()));
    }

    // ---- 4. metal carry bonuses ----

    @Test
    void metalBonusesFollowCarriedStacksAfterTwoStableTicks() {
        ServerPlayer player = TestHost.join();
        var server = player.m_20194_();
        // 64 gold is carried but gold was never offered, so it gives no bonus.
        player.m_150109_().add(judged(Items.GOLD_INGOT, 64)); // gold not offered: no bonus
        wear(player, "minecraft:iron_ingot");
        server.tickServer();
        var luck = player.m_21051_(Attributes.f_22286_).m_22122_().stream()
                .filter(m -> m.m_22214_().equals("vessel_luck_multiplier")).findFirst().orElseThrow();
        // The luck modifier's amount is 0.1 + 0.02 × 1 - 1.0 = -0.88.
        assertEquals(0.1 + 0.02 * 1 - 1.0, luck.m_22218_(), 1e-9);
        assertEquals(0.0, value(player, Attributes.f_22284_), 1e-9);

        // After adding 64 iron the bonus is still 0 on the first tick and 5 on the second: the
        // carried state must hold for two ticks.
        player.m_150109_().add(judged(Items.IRON_INGOT, 64));
        server.tickServer();
        assertEquals(0.0, value(player, Attributes.f_22284_), 1e-9);
        server.tickServer();
        assertEquals(5.0, value(player, Attributes.f_22284_), 1e-9);

        // At 63 the stack is no longer full, so the bonus drops back to 0 within two ticks.
        player.m_150109_().m_8020_(1).m_41764_(63);
        server.tick(2);
        assertEquals(0.0, value(player, Attributes.f_22284_), 1e-9);
    }

    // ---- 5. login / respawn / logout ----

    @Test
    void loginRespawnRestoreFixedAndResetCachesLogoutClears() {
        ServerPlayer player = TestHost.join();
        var server = player.m_20194_();
        wear(player, "minecraft:iron_ingot");
        player.m_150109_().add(judged(Items.IRON_INGOT, 64));
        server.tickServer();
        assertEquals(5.0, value(player, Attributes.f_22284_), 1e-9);

        // Leaving removes the carry bonus and the cache entry.
        server.leavePlayer(player);
        assertEquals(0.0, value(player, Attributes.f_22284_), 1e-9);
        assertNull(VesselEventHandler.METAL_STATE_CACHE.get(player.m_20148_()));

        server.rejoinPlayer(player); // transient modifiers were not saved
        // The speed halving is back at once after rejoin, but the carry bonus needs a tick.
        assertEquals(0.35, value(player, Attributes.f_22279_), 1e-9);
        server.tickServer();
        assertEquals(5.0, value(player, Attributes.f_22284_), 1e-9);

        // Respawn starts the bonus at 0 while f_22283_ is already halved; one tick restores the 5.
        player.respawn(false);
        assertEquals(0.0, value(player, Attributes.f_22284_), 1e-9);
        assertEquals(2.0, value(player, Attributes.f_22283_), 1e-9);
        server.tickServer();
        assertEquals(5.0, value(player, Attributes.f_22284_), 1e-9);
    }

    // ---- 6. tribute ----

    @Test
    void missingTributeBlockCostsTenthOfHealthAtLeastFive() {
        ServerPlayer player = TestHost.join();
        var server = player.m_20194_();
        // Max health 100, so 10% is measurable.
        player.m_21051_(Attributes.f_22276_).setBaseValue(100);
        player.m_21153_(100);
        ItemStack vessel = wear(player);
        server.tick(19);
        assertEquals(100F, player.m_21223_());
        server.tickServer();
        assertEquals(90F, player.m_21223_(), 1e-4); // 10% of 100
        // At 20 health 10% is 2, so the minimum of 5 applies: 20 - 5 = 15.
        player.m_21153_(20);
        server.tick(20);
        assertEquals(15F, player.m_21223_(), 1e-4); // at least 5

        // An emerald block satisfies the tribute at depth 0, so no damage.
        player.m_150109_().add(new ItemStack(Items.EMERALD_BLOCK));
        server.tick(20);
        assertEquals(15F, player.m_21223_(), 1e-4);
        vessel.m_41784_().m_128405_(VesselDepthManager.TAG_DEPTH, 5); // now netherite block is owed
        server.tick(20);
        // The netherite block is missing: 10% of 15 is 1.5, raised to 5, leaving 10.
        assertEquals(10F, player.m_21223_(), 1e-4);
        // Carrying the netherite block stops the damage.
        player.m_150109_().add(new ItemStack(Items.NETHERITE_BLOCK));
        server.tick(20);
        assertEquals(10F, player.m_21223_(), 1e-4);
    }

    // ---- 7. devour ----

    @Test
    void newMetalJudgedOnceAndDevouredByDepthChance() {
        ServerPlayer player = TestHost.join();
        var server = player.m_20194_();
        // The world's random; it is reseeded with 0 before each judged tick so the first roll is
        // known.
        var random = player.m_9236_().f_46441_;
        float roll = new java.util.Random(0).nextFloat(); // 0.73: below 0.8 (depth 0), not below 0.7 (depth 10)
        assertTrue(roll < 0.8F && roll >= 0.7F);
        ItemStack vessel = wear(player);
        // At depth 10 the chance is 0.8 - 10 × 0.01 = 0.7, and 0.73 is not below it, so the iron
        // stays.
        vessel.m_41784_().m_128405_(VesselDepthManager.TAG_DEPTH, 10);
        ItemStack kept = new ItemStack(Items.IRON_INGOT, 5);
        player.m_150109_().add(kept);
        player.m_150109_().add(new ItemStack(Items.STONE, 5));
        random.setSeed(0);
        server.tickServer();
        // The same iron stack object stays in slot 0 and is now marked judged; stone gets no tag.
        assertSame(kept, player.m_150109_().m_8020_(0));
        assertTrue(kept.m_41783_().m_128471_(VesselEventHandler.TAG_VESSEL_JUDGED));
        assertNull(player.m_150109_().m_8020_(1).m_41783_());

        // At depth 0 the chance is 0.8 and the new coal is devoured, while the judged iron stays
        // untouched at 5.
        vessel.m_41784_().m_128405_(VesselDepthManager.TAG_DEPTH, 0);
        player.m_150109_().m_6836_(2, new ItemStack(Items.COAL, 3));
        random.setSeed(0);
        server.tickServer();
        assertTrue(player.m_150109_().m_8020_(2).m_41619_());
        assertSame(kept, player.m_150109_().m_8020_(0));
        assertEquals(5, kept.m_41613_());
    }

    // ---- 8. xp ----

    @Test
    void pickedUpAndKillXpCutByMultiplierAndCarriedUnits() {
        ServerPlayer player = TestHost.join();
        wear(player, "minecraft:lapis_lazuli");
        // Two full stacks of lapis count as 2 carried units.
        player.m_150109_().add(new ItemStack(Items.LAPIS_LAZULI, 64));
        player.m_150109_().add(new ItemStack(Items.LAPIS_LAZULI, 64));
        ExperienceOrb orb = new ExperienceOrb(player.m_9236_(), 0, 0, 0, 100);
        player.m_9236_().addFreshEntity(orb);
        orb.playerTouch(player);
        assertEquals(11, player.totalExperience); // 100 × 0.1 × (1 + 2 × 0.05)

        Zombie zombie = zombie(player);
        // A reward of 50 leaves a single orb worth 5 in the world.
        zombie.xpReward = 50;
        zombie.m_6469_(zombie.m_269291_().playerAttack(player), 100F);
        List<Integer> orbs = player.m_9236_().allEntities().stream()
                .filter(e -> e instanceof ExperienceOrb).map(e -> ((ExperienceOrb) e).f_20770_).toList();
        assertEquals(List.of(5), orbs); // floor(50 × 0.11)
    }

    // ---- 9. food ----

    @Test
    void eatingKeepsHalfUpToDepthFifteenAndNothingAbove() {
        ServerPlayer player = TestHost.join();
        var server = player.m_20194_();
        ItemStack vessel = wear(player);
        // Both tribute blocks are carried so tribute damage cannot touch hunger or health here.
        player.m_150109_().m_6836_(5, new ItemStack(Items.EMERALD_BLOCK));
        player.m_150109_().m_6836_(6, new ItemStack(Items.NETHERITE_BLOCK));
        var food = player.m_36324_();
        // Hunger 10 and saturation 0 so the gains can be read directly.
        food.m_38705_(10);
        food.m_38717_(0F);
        hold(player, new ItemStack(Items.BREAD, 2));
        assertEquals(InteractionResult.CONSUME, player.useItem(InteractionHand.MAIN_HAND));
        // 32 ticks let the bread finish being eaten.
        server.tick(32);
        assertEquals(12, food.m_38702_()); // +5 → +2
        assertEquals(3F, food.m_38722_(), 1e-4); // +6 → +3

        // At depth 16 the second bread is still used up but gives nothing.
        vessel.m_41784_().m_128405_(VesselDepthManager.TAG_DEPTH, 16);
        player.useItem(InteractionHand.MAIN_HAND);
        server.tick(32);
        assertEquals(12, food.m_38702_());
        assertEquals(3F, food.m_38722_(), 1e-4);
        assertTrue(player.m_21205_().m_41619_());
    }

    // ---- 10. trade discount ----

    @Test
    void firstVillagerInteractionHalvesCostsOnce() {
        ServerPlayer player = TestHost.join();
        Villager villager = EntityType.VILLAGER.create(player.m_9236_());
        player.m_9236_().addFreshEntity(villager);
        // A 5 emerald + 1 stick offer and a 1 coal offer with no second cost.
        villager.m_6616_().add(new MerchantOffer(new ItemStack(Items.EMERALD, 5), new ItemStack(Items.STICK, 1),
                new ItemStack(Items.DIAMOND), 0, 12, 2, 0.05F));
        villager.m_6616_().add(new MerchantOffer(new ItemStack(Items.COAL, 1), ItemStack.f_41583_,
                new ItemStack(Items.EMERALD), 0, 16, 1, 0.05F));
        player.interactOn(villager, InteractionHand.MAIN_HAND);
        assertEquals(5, villager.m_6616_().get(0).m_45352_().m_41613_()); // no vessel yet
        wear(player);
        // Two interactions, yet 5 halves only once to 2 and counts of 1 stay 1.
        player.interactOn(villager, InteractionHand.MAIN_HAND);
        player.interactOn(villager, InteractionHand.MAIN_HAND);
        MerchantOffer first = villager.m_6616_().get(0), second = villager.m_6616_().get(1);
        assertEquals(List.of(2, 1, 1), List.of(first.m_45352_().m_41613_(), first.m_45364_().m_41613_(),
                second.m_45352_().m_41613_()));
        // Items and the result are unchanged and the empty second cost stays empty.
        assertTrue(first.m_45352_().m_150930_(Items.EMERALD) && first.m_45368_().m_150930_(Items.DIAMOND));
        assertTrue(second.m_45364_().m_41619_());
        ServerPlayer other = player.m_20194_().joinPlayer("Other"); // the offers are the villager's: not halved again
        wear(other);
        other.interactOn(villager, InteractionHand.MAIN_HAND);
        assertEquals(2, villager.m_6616_().get(0).m_45352_().m_41613_());
    }

    // ---- 11. luck damage ----

    @Test
    void wearersHitsScaleWithLuckAndCarriedAllDamageUnits() {
        ServerPlayer player = TestHost.join();
        wear(player, "minecraft:emerald");
        player.m_150109_().add(new ItemStack(Items.EMERALD, 64));
        // Luck base 50 and one carried emerald stack set the 1.52 factor.
        player.m_21051_(Attributes.f_22286_).setBaseValue(50);
        Zombie zombie = zombie(player);
        zombie.m_6469_(zombie.m_269291_().playerAttack(player), 10F);
        assertEquals(20F - 10F * 1.52F, zombie.m_21223_(), 1e-4); // 1 + 50 × 0.01 + 1 × 0.02
        Zombie other = zombie(player);
        // Hits not made by the wearer are not scaled: 20 - 10 = 10.
        other.m_6469_(other.m_269291_().mobAttack(zombie), 10F);
        assertEquals(10F, other.m_21223_(), 1e-4);
    }

    // ---- 12. offering ----

    @Test
    void rightClickWithEightUnofferedMetalOffersItOnce() {
        ServerPlayer player = TestHost.join();
        ItemStack vessel = wear(player);
        ItemStack iron = new ItemStack(Items.IRON_INGOT, 10);
        hold(player, iron);
        // 8 of the 10 iron are used to offer iron, raising depth to 1 with a chat line.
        assertEquals(InteractionResult.SUCCESS, player.useItem(InteractionHand.MAIN_HAND));
        assertEquals(2, iron.m_41613_());
        assertEquals(List.of("minecraft:iron_ingot"), VesselDepthManager.getOfferedMetals(vessel));
        assertEquals(1, VesselDepthManager.getTotalDepth(vessel));
        assertEquals("§6[渴求之器具] §d献祭8个金属，契约深度 +1", TestHost.lastMessage(player));

        iron.m_41764_(16); // already offered: eaten instead
        player.useItem(InteractionHand.MAIN_HAND);
        // Eating takes one ingot, 16 to 15, and depth stays 1.
        assertEquals(15, iron.m_41613_());
        assertEquals(1, VesselDepthManager.getTotalDepth(vessel));
    }

    // ---- 13. eating metal ----

    @Test
    void rightClickEatsMetalWithCooldownAndConfiguredEffect() {
        ServerPlayer player = TestHost.join();
        var server = player.m_20194_();
        ItemStack iron = judged(Items.IRON_INGOT, 3);
        hold(player, iron);
        player.m_150109_().add(new ItemStack(Items.EMERALD_BLOCK));
        player.m_21153_(10);
        assertEquals(InteractionResult.PASS, player.useItem(InteractionHand.MAIN_HAND)); // not worn
        assertEquals(3, iron.m_41613_());

        wear(player);
        // One ingot is eaten and health goes from 10 to 15.
        assertEquals(InteractionResult.SUCCESS, player.useItem(InteractionHand.MAIN_HAND));
        assertEquals(2, iron.m_41613_());
        assertEquals(15F, player.m_21223_()); // heal 5
        assertEquals("§6[渴求之器具] §d你咽下了金属……钢铁的凉意滑入腹中。", TestHost.lastMessage(player));
        assertEquals(InteractionResult.PASS, player.useItem(InteractionHand.MAIN_HAND)); // cooldown
        // After 20 ticks the cooldown has passed and another ingot is eaten.
        server.tick(20);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(1, iron.m_41613_());

        player.m_36324_().m_38705_(4);
        hold(player, new ItemStack(Items.COAL, 2)); // default: fills hunger
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(20, player.m_36324_().m_38702_());
        // Lapis gives 100 experience, and netherite gives f_19606_ at amplifier 1 for 1200 ticks.
        hold(player, new ItemStack(Items.LAPIS_LAZULI, 2));
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(100, player.totalExperience);
        hold(player, new ItemStack(Items.NETHERITE_INGOT, 2));
        player.useItem(InteractionHand.MAIN_HAND);
        var resistance = player.m_21124_(MobEffects.f_19606_);
        assertEquals(List.of(1, 1200), List.of(resistance.m_19564_(), resistance.m_19557_()));

        // post returns true when the event is cancelled: starting to use gold is stopped, bread is
        // not.
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(player, new ItemStack(Items.GOLD_INGOT), 32)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(player, new ItemStack(Items.BREAD), 32)));
    }

    // ---- 14. metal tooltips ----

    @Test
    void configuredMetalTooltipShowsBonusAndOfferingHint() {
        ServerPlayer player = TestHost.join();
        // Iron's tooltip shows its carry bonus and the offering hint; stone gets no marker line.
        String iron = lines(new ItemStack(Items.IRON_INGOT).getTooltipLines(player, TooltipFlag.NORMAL));
        assertTrue(iron.contains("§d[渴求之器具] §f携带加成：§e每组+5护甲值(加法)"), iron);
        assertTrue(iron.contains("§8佩戴契约时：持8个右键献祭开启携带加成，其余情况右键可食用"), iron);
        assertFalse(lines(new ItemStack(Items.STONE).getTooltipLines(player, TooltipFlag.NORMAL)).contains("渴求之器具"));
    }

    // ---- 15. vessel tooltip and name ----

    @Test
    void vesselTooltipLayersNameLanguagesAndGlint() {
        ServerPlayer player = TestHost.join();
        ItemStack vessel = wear(player, "minecraft:iron_ingot");
        var language = Minecraft.m_91087_().m_91102_();
        try {
            // m_5812_ returns true for the vessel.
            assertTrue(vessel.m_41720_().m_5812_(vessel));
            assertTrue(vessel.m_41720_().m_7626_(vessel).getString().endsWith("}}Contract of the Yearning Vessel"));
            String normal = lines(vessel.getTooltipLines(player, TooltipFlag.NORMAL));
            // One offered metal gives depth 1 of 100.
            assertTrue(normal.contains("── Price ──") && normal.contains("◆ Contract Depth: 1 / 100"), normal);
            Screen.shiftDown = true;
            String shift = lines(vessel.getTooltipLines(player, TooltipFlag.NORMAL));
            // Shift lists both tribute tiers, strikes through offered iron with §m, lists coal
            // plainly, and shows 79% for depth 1: 0.8 - 0.01.
            assertTrue(shift.contains("depth <5: 绿宝石块") && shift.contains("depth ≥5: 下界合金块"), shift);
            assertTrue(shift.contains("§m铁§r") && shift.contains(" 煤 "), shift);
            assertTrue(shift.contains("Newly obtained metal 79% chance devoured"), shift);
            Screen.controlDown = true;
            String ctrl = lines(vessel.getTooltipLines(player, TooltipFlag.NORMAL));
            // Control swaps the price for the lore header.
            assertTrue(ctrl.contains("◆Lore of the Yearning Vessel◆") && !ctrl.contains("Price 1"), ctrl);
            // Switching to zh_cn changes both the name and the lore header.
            language.setSelected("zh_cn");
            assertTrue(vessel.m_41720_().m_7626_(vessel).getString().endsWith("}}渴求之器具的契约"));
            assertTrue(lines(vessel.getTooltipLines(player, TooltipFlag.NORMAL)).contains("◆渴求之器具的传说◆"));
        } finally {
            // The static flags and the language are reset in finally so other tests read defaults.
            Screen.shiftDown = false;
            Screen.controlDown = false;
            language.setSelected("en_us");
        }
    }
}
