/*
 * Exercises the Life Thread contract through TestHost, which provides a server that players join,
 * config files on disk, captured log lines and each player's received chat. The helpers at the top
 * are shared by every test. withFile and withEdit swap life_thread.toml for altered text, reload
 * LifeThreadConfig, run the body and then put the file back. wearing joins a fresh player with a
 * contract in the psionic_contract curio slot, nbt reads the tag on the contract the mod itself
 * finds, and tick and tickToSecond drive the whole server. Config values are static fields, so a
 * test that changes them goes through these wrappers and later tests see the defaults again.
 */
package com.symetec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.icylib.init.ModAttributes;
import com.mojang.logging.LogUtils;
import com.symetec.config.LifeThreadConfig;
import com.symetec.config.TomlMigration;
import com.symetec.event.LifeThreadEventHandler;
import com.symetec.item.ModItems;
import com.symetec.util.ContractDepthManager;
import com.symetec.util.FoodBonusManager;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;

/** Issue 5: the Life Thread contract, through the host. */
class LifeThreadTest {
    /**
     * Path that TestHost.config gives for life_thread.toml; the config and migration tests read it
     * directly to see what the loader wrote back.
     */
    static final Path FILE = TestHost.config("life_thread.toml");

    /** Runs body with life_thread.toml set to text (then restored and reloaded). */
    static void withFile(String text, TestHost.Body body) {
        // The edit function ignores the current text, so the whole file becomes text;
        // LifeThreadConfig::load is the reload that TestHost runs around the body.
        TestHost.withConfig("life_thread.toml", LifeThreadConfig::load, s -> text, body);
    }

    /**
     * Fails first if from is absent, so a changed default stops the test here instead of running
     * the body on an unedited file; String.replace swaps every occurrence of from.
     */
    static void withEdit(String from, String to, TestHost.Body body) throws Exception {
        String original = Files.readString(FILE);
        assertTrue(original.contains(from), from);
        withFile(original.replace(from, to), body);
    }

    static ItemStack contract() { return new ItemStack(ModItems.LIFE_THREAD_CONTRACT.get()); }

    /**
     * Each caller gets its own new player and new stack, so tag state written in one test is not
     * seen in another.
     */
    static ServerPlayer wearing() {
        ServerPlayer p = TestHost.join();
        TestHost.equip(p, contract());
        return p;
    }

    /**
     * Reads the curio slot straight from the Curios handler rather than through the mod's lookup;
     * Optional.get throws if the player has no handler.
     */
    static ItemStack slot(Player p) {
        return CuriosApi.getCuriosHelper().getCuriosHandler(p).resolve().get().getCurios().get("psionic_contract")
                .getStacks().getStackInSlot(0);
    }

    /**
     * Uses the same lookup as the mod, and tests write into this tag expecting the worn contract
     * to change, so it must be the stack's own tag.
     */
    static CompoundTag nbt(Player p) { return LifeThreadEventHandler.findContractItem(p).m_41784_(); }

    /**
     * Advances the whole server, so every joined player and level moves by n ticks, not only p.
     */
    static void tick(Player p, int n) { p.m_20194_().tick(n); }

    /** Ticks until the player's tick count is the next multiple of 20 (the mod's once-a-second work). */
    static void tickToSecond(Player p) { do tick(p, 1); while (p.f_19797_ % 20 != 0); }

    static double attr(Player p, Attribute a) { return p.m_21133_(a); }

    static void hold(Player p, ItemStack stack) { p.m_150109_().m_6836_(p.m_150109_().selected, stack); }

    /**
     * Builds the string lists the contract keeps under eaten_foods and offered_items, so tests can
     * set those tags directly.
     */
    static ListTag strings(String... values) {
        ListTag list = new ListTag();
        for (String v : values) list.add(StringTag.m_129297_(v));
        return list;
    }

    /**
     * p may be null, as the contract tooltip test passes; the plain strings still hold the §
     * formatting codes that the assertions match on.
     */
    static List<String> tooltip(ItemStack stack, Player p) {
        return stack.getTooltipLines(p, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    /**
     * Substring match, since tooltip lines carry formatting codes and other words around the part
     * being checked.
     */
    static boolean any(List<String> lines, String part) { return lines.stream().anyMatch(l -> l.contains(part)); }

    // 1. Config
    @Test
    void configWrittenWithDefaultsEditedAndAutoScanAppendsFoodsByTier() throws Exception {
        // These lines come from the load that ran before this test, when the file was missing and
        // was created with 19 special foods.
        assertTrue(LogUtils.LINES.stream().anyMatch(l -> l.contains("Created default life_thread.toml")));
        assertTrue(LogUtils.LINES.stream().anyMatch(l -> l.contains("(19 special foods)")));
        // Auto scan is off in the default file, so an ordinary food such as cooked beef has no
        // bonus.
        assertNull(LifeThreadConfig.getBonuses("minecraft:cooked_beef"));
        // With auto scan on, the loader appends scanned foods to the file under a generated marker
        // and gives each an amount by tier: 2.0 for cooked beef, 1.0 for an apple. Foods already
        // in the special list keep their own gift, and a stick, not being food, gets nothing.
        withEdit("auto_scan_foods = false", "auto_scan_foods = true", () -> {
            assertTrue(LifeThreadConfig.AUTO_SCAN_FOODS);
            assertTrue(Files.readString(FILE).contains("自动扫描生成"));
            assertEquals(2.0, LifeThreadConfig.getBonuses("minecraft:cooked_beef").get(0).amount());
            assertEquals(1.0, LifeThreadConfig.getBonuses("minecraft:apple").get(0).amount());
            assertEquals("+0.5最大生命", LifeThreadConfig.getDescription("minecraft:cookie"));
            assertEquals("+2.2幸运", LifeThreadConfig.getDescription("minecraft:golden_apple"));
            assertNull(LifeThreadConfig.getBonuses("minecraft:stick"));
        });
        // This edit starts from the restored default file, so auto scan is off again and only the
        // multiplier changes.
        withEdit("damage_multiplier = 0.1", "damage_multiplier = 0.5", () -> {
            assertEquals(0.5, LifeThreadConfig.LT_DAMAGE_MULTIPLIER);
            assertFalse(LifeThreadConfig.AUTO_SCAN_FOODS);
        });
        // Once the wrapper has restored and reloaded the file, the multiplier is back to 0.1 and
        // the scanned foods are gone from the table.
        assertEquals(0.1, LifeThreadConfig.LT_DAMAGE_MULTIPLIER);
        assertNull(LifeThreadConfig.getBonuses("minecraft:cooked_beef"));
    }

    // 2. Migration
    @Test
    void migrationInsertsUpgradesRefreshesOnceAndRemoveKeysDropsComment() throws Exception {
        // Older file: six keys are missing, and defense_per_health still has the old default 0.01
        // with old comments on it and on damage_bonus_per_health.
        String old = """
                [general]
                auto_equip = true

                [gift]
                heal_divisor = 10
                # 馈赠2：玩家造成的全伤害 × (1 + 玩家最大生命 × 此系数)
                damage_bonus_per_health = 0.01
                # 默认 0.01（最大生命 100 → +1 防御）
                defense_per_health = 0.01
                """;
        // Loading migrates the file in place. Missing keys go into their sections with bilingual
        // comments, and defense_per_health is raised to 0.1 with a new comment.
        // damage_bonus_per_health keeps its value 0.01 but gets the new comment text.
        withFile(old, () -> {
            String text = Files.readString(FILE);
            assertTrue(LogUtils.LINES.stream().anyMatch(l -> l.contains("Migrated 6 new key(s)")));
            assertTrue(text.contains("[gift]\n# 馈赠1：满血时（或当次治疗溢出）溢出治疗量转化为馈赠4的伤害吸收（上限=契约深度）\n"
                    + "# Gift 1: overflow healing at full health converts into Gift 4 absorption (cap = contract depth)\n"
                    + "overflow_heal_to_absorption = true\n"), text);
            assertTrue(text.contains("absorption_hp_threshold = 0.5") && text.contains("damage_bonus_per_depth = 0.01"));
            assertTrue(text.contains("# 默认 0.1（最大生命 100 → +10 防御）/ Range [0.0, 100.0]\n"
                    + "# Gift 3: defense bonus = maxHealth × this ratio (ADDITION)\ndefense_per_health = 0.1"), text);
            assertTrue(text.contains("# Gift 2: damage multiplier = 1 + maxHealth × this + contract depth × damage_bonus_per_depth\n"
                    + "damage_bonus_per_health = 0.01"), text);
            assertFalse(text.contains("此系数)") || text.contains("+1 防御"));
            assertEquals(0.1, LifeThreadConfig.LT_DEFENSE_PER_HP);
            // Loading the migrated text again leaves the file byte for byte the same, so migration
            // does nothing once every key is present.
            LifeThreadConfig.load();
            assertEquals(text, Files.readString(FILE));

            // removeKeys returns how many keys it removed, counting nothing for a key not in the
            // file, and takes the key's comments with it: four lines in all here.
            assertEquals(1, TomlMigration.removeKeys(FILE, List.of("defense_per_health", "no_such_key")));
            String removed = Files.readString(FILE);
            assertFalse(removed.contains("defense_per_health") || removed.contains("馈赠3") || removed.contains("Gift 3"));
            assertEquals(text.lines().count() - 4, removed.lines().count());
            // A second removal of the same key finds nothing and returns 0.
            assertEquals(0, TomlMigration.removeKeys(FILE, List.of("defense_per_health")));
        });
    }

    // 3. Auto-equip
    @Test
    void autoEquipOnLoginRespawnAndEverySecondOnlyInSurvival() throws Exception {
        // The contract starts in inventory slot 5; the login event alone moves it to the curio
        // slot, empties slot 5 and sends the equip message.
        ServerPlayer p = TestHost.join();
        p.m_150109_().m_6836_(5, contract());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertTrue(slot(p).m_150930_(ModItems.LIFE_THREAD_CONTRACT.get()));
        assertTrue(p.m_150109_().m_8020_(5).m_41619_());
        assertEquals("§6[生命之织缕] §b契约已自动佩戴", TestHost.lastMessage(p));

        // respawn(true) does not re-equip, while respawn(false) puts back the very same stack
        // instance.
        ItemStack c = slot(p);
        TestHost.equip(p, ItemStack.f_41583_);
        p.m_150109_().m_6836_(5, c);
        p.respawn(true);
        assertTrue(slot(p).m_41619_());
        p.respawn(false);
        assertSame(c, slot(p));

        // The per-second pass equips only in survival; survival comes last so p is back in
        // survival for the auto_equip block below.
        for (GameType mode : List.of(GameType.CREATIVE, GameType.SPECTATOR, GameType.SURVIVAL)) {
            p.m_143403_(mode);
            TestHost.equip(p, ItemStack.f_41583_);
            p.m_150109_().m_6836_(5, c);
            tickToSecond(p);
            assertEquals(mode == GameType.SURVIVAL, !slot(p).m_41619_(), mode.name());
        }
        // With auto_equip false, neither the per-second pass nor a login event equips the contract
        // from slot 5.
        withEdit("auto_equip = true", "auto_equip = false", () -> {
            TestHost.equip(p, ItemStack.f_41583_);
            p.m_150109_().m_6836_(5, c);
            tickToSecond(p);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
            assertTrue(slot(p).m_41619_());
        });
    }

    // 4. Prices on attributes (and icylib's multiply migration the contract protects itself from)
    @Test
    void curioTickSetsPricesAndCreativeUnequipRemovesThem() {
        // Nonzero base values on two attributes let the test see the price drive them to 0 while
        // worn and restore 10 and 4 when removed.
        ServerPlayer p = TestHost.join();
        p.m_21051_(Attributes.f_22284_).setBaseValue(10);
        p.m_21051_(Attributes.f_22285_).setBaseValue(4);
        TestHost.equip(p, contract());
        // Two ticks let the curio tick apply its prices: max health 20 × 0.1 = 2, health clamped
        // down to 2, and defense 2 × 0.1 = 0.2.
        tick(p, 2);
        assertEquals(2.0, p.m_21233_(), 1e-6);
        assertEquals(2.0F, p.m_21223_());
        assertEquals(0.0, attr(p, Attributes.f_22284_));
        assertEquals(0.0, attr(p, Attributes.f_22285_));
        assertEquals(0.2, attr(p, ModAttributes.DEFENSE.get()), 1e-6);

        // Two foreign MULTIPLY_TOTAL modifiers of 1.0 would compound; the contract rewrites them
        // to MULTIPLY_BASE so that they add.
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        p.m_21051_(Attributes.f_22276_).m_22118_(new AttributeModifier(a, "other_mod", 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
        p.m_21051_(Attributes.f_22276_).m_22118_(new AttributeModifier(b, "other_mod2", 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
        tick(p, 2);
        assertEquals(AttributeModifier.Operation.MULTIPLY_BASE, p.m_21051_(Attributes.f_22276_).m_22111_(a).m_22217_());
        assertEquals(6.0, p.m_21233_(), 1e-6); // 20 × (1 + 1 + 1) × 0.1, not 20 × 2 × 2 × 0.1

        // In creative with ItemStack.f_41583_ in the slot, every price goes. Max health becomes 20
        // × 3 = 60 because the foreign modifiers stay, the two attributes return to 10 and 4, and
        // defense returns to 0.
        p.m_143403_(GameType.CREATIVE);
        TestHost.equip(p, ItemStack.f_41583_);
        assertEquals(60.0, p.m_21233_(), 1e-6);
        assertEquals(10.0, attr(p, Attributes.f_22284_));
        assertEquals(4.0, attr(p, Attributes.f_22285_));
        assertEquals(0.0, attr(p, ModAttributes.DEFENSE.get()));
    }

    // 5. Health depth
    @Test
    void healthDepthFollowsMaxHealthEverySecond() {
        // Offering depth 3 with default max health gives health depth 0, so total depth starts at
        // 3.
        ServerPlayer p = wearing();
        nbt(p).m_128405_("depth_offering", 3);
        tickToSecond(p);
        assertEquals(0, nbt(p).m_128451_("depth_health"));
        // The new base is read only on the once-a-second pass. After 19 ticks nothing has changed;
        // the 20th sets health depth 4 and total depth 3 + 4 = 7.
        p.m_21051_(Attributes.f_22276_).setBaseValue(500);
        tick(p, 19);
        assertEquals(0, nbt(p).m_128451_("depth_health"));
        tick(p, 1);
        assertEquals(4, nbt(p).m_128451_("depth_health"));
        assertEquals(7, nbt(p).m_128451_("contract_depth"));
        // Base 1000 gives health depth 10 and total 13, while calcHealthDepth(1000) alone is 40,
        // so the handler does not pass the raw base value in.
        p.m_21051_(Attributes.f_22276_).setBaseValue(1000);
        tickToSecond(p);
        assertEquals(10, nbt(p).m_128451_("depth_health"));
        assertEquals(13, ContractDepthManager.getTotalDepth(LifeThreadEventHandler.findContractItem(p)));
        assertEquals(40, ContractDepthManager.calcHealthDepth(1000));
    }

    // 6. Hunger price
    @Test
    void hungerKeptOnSaturationRemovedAndEmptyFoodKills() {
        // One tick removes the first effect and leaves f_19612_ at amplifier 4.
        ServerPlayer p = wearing();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19618_, 200, 0));
        tick(p, 1);
        assertFalse(p.m_21023_(MobEffects.f_19618_));
        assertEquals(4, p.m_21124_(MobEffects.f_19612_).m_19564_());
        // Removing f_19612_ fails in survival and the effect stays; in creative removal works, and
        // back in survival one tick restores it.
        assertFalse(p.m_21195_(MobEffects.f_19612_));
        assertTrue(p.m_21023_(MobEffects.f_19612_));
        p.m_143403_(GameType.CREATIVE);
        assertTrue(p.m_21195_(MobEffects.f_19612_));
        p.m_143403_(GameType.SURVIVAL);
        tick(p, 1);
        assertTrue(p.m_21023_(MobEffects.f_19612_));
        // With the m_38705_ value at 0, a single tick is lethal.
        p.m_36324_().m_38705_(0);
        tick(p, 1);
        assertTrue(p.m_21224_());
    }

    // 7. Regeneration and absorption
    @Test
    void healEverySecondOverflowsIntoAbsorptionAndAbsorptionGrowsAboveHalfHealth() {
        // Depth 30 sets both the heal rate and the absorption cap used below.
        ServerPlayer p = wearing();
        nbt(p).m_128405_("depth_offering", 30); // heal 3 a second, absorption up to 30
        tick(p, 1);
        assertEquals(1.0F, p.m_6103_()); // full health: +1 a tick
        while (p.f_19797_ % 20 != 19) tick(p, 1);
        // With the tick count one short of a multiple of 20, the next single tick is the
        // once-a-second heal.
        p.m_21153_(0.5F);
        p.m_7911_(0);
        tick(p, 1);
        assertEquals(2.0F, p.m_21223_());
        assertEquals(2.5F, p.m_6103_()); // 1.5 overflow, then +1
        // 0.9 is below half of max health 2, so absorption stops growing, and this tick is not a
        // heal tick.
        p.m_21153_(0.9F);
        tick(p, 1);
        assertEquals(2.5F, p.m_6103_()); // below half: no growth
        p.m_21153_(2.0F);
        // Growth over two ticks would take 29.5 past 30, but absorption is capped at the contract
        // depth.
        p.m_7911_(29.5F);
        tick(p, 2);
        assertEquals(30.0F, p.m_6103_());
        nbt(p).m_128405_("depth_offering", 5); // heal max(1, 5 / 10) = 1
        p.m_7911_(0);
        while (p.f_19797_ % 20 != 19) tick(p, 1);
        // Aligned again to the tick before a heal; depth 5 heals 1, taking health from 0.5 to 1.5.
        p.m_21153_(0.5F);
        tick(p, 1);
        assertEquals(1.5F, p.m_21223_());
    }

    // 8. Armor destruction
    @Test
    void armorDestroyedUnlessCurioOrImmuneOrCreative() throws Exception {
        // With the iron sword on the immune list, one tick destroys the diamond helmet but spares
        // the other contract and the immune sword.
        withEdit("destroy_armor_immune_items = []", "destroy_armor_immune_items = [\"minecraft:iron_sword\"]", () -> {
            ServerPlayer p = wearing();
            p.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
            p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.SAMSARA_END_CONTRACT.get()));
            p.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.IRON_SWORD));
            tick(p, 1);
            assertTrue(p.m_6844_(EquipmentSlot.HEAD).m_41619_());
            assertFalse(p.m_6844_(EquipmentSlot.CHEST).m_41619_());
            assertFalse(p.m_6844_(EquipmentSlot.LEGS).m_41619_());
            // In creative a new helmet survives the tick.
            p.m_143403_(GameType.CREATIVE);
            p.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
            tick(p, 1);
            assertFalse(p.m_6844_(EquipmentSlot.HEAD).m_41619_());
        });
    }

    // 9. Outgoing damage
    @Test
    void wearersHitsScaleWithMaxHealthAndDepth() {
        ServerPlayer p = wearing();
        tick(p, 1);
        Zombie z = new Zombie(EntityType.ZOMBIE, p.m_9236_());
        p.m_9236_().addFreshEntity(z);
        // The zombie starts at 20 health; the wearer's 10-point hit is scaled by 0.1 and by 1 +
        // max health × 0.01 + depth × 0.01.
        z.m_6469_(p.m_269291_().playerAttack(p), 10);
        assertEquals(20 - 1.02F, z.m_21223_(), 1e-5); // 10 × 0.1 × (1 + 2 × 0.01 + 0)
        nbt(p).m_128405_("depth_offering", 50);
        // Clearing invulnerableTime lets the second hit land at once; depth 50 adds 0.5 to the
        // factor.
        z.invulnerableTime = 0;
        z.m_6469_(p.m_269291_().playerAttack(p), 10);
        assertEquals(20 - 1.02F - 1.52F, z.m_21223_(), 1e-5); // × (1 + 0.02 + 0.5)
        // The attacker is a newly joined player without a contract, so the full 10 lands; z2 is
        // never added to the level.
        Zombie z2 = new Zombie(EntityType.ZOMBIE, p.m_9236_());
        z2.m_6469_(p.m_269291_().playerAttack(TestHost.join()), 10);
        assertEquals(10.0F, z2.m_21223_());
    }

    // 10. Incoming damage
    @Test
    void wearerTakesFifthOfMaxHealthMoreAndStarvationIsLethal() {
        ServerPlayer p = wearing();
        tick(p, 1);
        // A 1-point hit removes 1 + 2 / 5 = 1.4, leaving 0.6 of the 2 health.
        p.m_6469_(p.m_269291_().generic(), 1);
        assertEquals(0.6F, p.m_21223_(), 1e-5);
        ServerPlayer q = wearing();
        tick(q, 1);
        // Under the same rule 0.5 would take only 0.9 of 2 health, yet a hit from the m_269064_
        // source kills outright.
        q.m_6469_(q.m_269291_().m_269064_(), 0.5F);
        assertTrue(q.m_21224_());
    }

    // 11. Offerings
    @Test
    void offeringOnRightClickOnceEachAndOfferingFoodIsNotEaten() throws Exception {
        withEdit("\"minecraft:flowering_azalea\" = 1", "\"minecraft:flowering_azalea\" = 1\n\"minecraft:apple\" = 2", () -> {
            ServerPlayer p = wearing();
            hold(p, new ItemStack(Items.FLOWERING_AZALEA, 3));
            // One azalea is consumed for 1 depth; the second try, on a block, is refused because
            // each item id is offered once, and the count stays 2.
            assertEquals(InteractionResult.CONSUME, TestHost.use(p)); // the offering takes the click
            assertEquals(2, p.m_21205_().m_41613_());
            assertEquals("§6[生命之织缕] §b献祭成功！获得 1 契约深度", TestHost.lastMessage(p));
            p.useItemOn(InteractionHand.MAIN_HAND, BlockPos.ZERO);
            assertEquals(2, p.m_21205_().m_41613_());
            assertEquals("§6[生命之织缕] §c该物品已献祭过，无法再次献祭", TestHost.lastMessage(p));

            // The apple is offered through the block use and is not also eaten: one apple goes,
            // the m_38705_ value stays 10, and depth reads 1 + 2 = 3.
            hold(p, new ItemStack(Items.APPLE, 3));
            p.m_36324_().m_38705_(10);
            p.useItemOn(InteractionHand.MAIN_HAND, BlockPos.ZERO); // no follow-up item use after the block's offering
            assertEquals(2, p.m_21205_().m_41613_());
            assertEquals("§6[生命之织缕] §b献祭成功！获得 2 契约深度", TestHost.lastMessage(p));
            assertEquals(3, nbt(p).m_128451_("depth_offering"));
            assertEquals(3, nbt(p).m_128451_("contract_depth"));
            // Offered ids are kept in the order they were offered.
            assertEquals(List.of("minecraft:flowering_azalea", "minecraft:apple"),
                    ContractDepthManager.getOfferedItems(LifeThreadEventHandler.findContractItem(p)));
            // Using an already offered apple neither offers nor eats it: the count and the value
            // 10 are unchanged.
            TestHost.use(p);
            assertEquals(2, p.m_21205_().m_41613_());
            assertEquals(10, p.m_36324_().m_38702_());
        });
    }

    // 12. New foods
    @Test
    void eatingNewFoodThreeTimesAddsDepthAndBonuses() {
        ServerPlayer p = wearing();
        // One tick first so the price is applied and max health reads 2 before any bonus.
        tick(p, 1);
        hold(p, new ItemStack(Items.GOLDEN_APPLE, 5));
        // The first two eats are only counted, in food_eat_count, with no depth gained.
        for (int i = 0; i < 2; i++) TestHost.use(p);
        assertEquals(0, nbt(p).m_128451_("depth_food"));
        assertEquals(2, nbt(p).m_128469_("food_eat_count").m_128451_("minecraft:golden_apple"));
        int messages = p.receivedMessages.size();
        // The third eat of a new food gives depth 1, food_bonus_count 1, +1 base max health before
        // the 0.1 price, and the configured +2.2 gift.
        TestHost.use(p);
        assertEquals(2, p.m_21205_().m_41613_());
        assertEquals("§6[生命之织缕] §a新食物已尝试3次——契约深度 +1，永久 +1 最大生命，+2.2幸运", TestHost.lastMessage(p));
        assertEquals(1, nbt(p).m_128451_("depth_food"));
        assertEquals(1, nbt(p).m_128451_("food_bonus_count"));
        assertEquals(1, nbt(p).m_128451_("contract_depth"));
        assertEquals(2.1, p.m_21233_(), 1e-6); // (20 + 1) × 0.1
        assertEquals(2.2, attr(p, Attributes.f_22286_), 1e-6);
        // A fourth eat adds no depth and sends no message.
        TestHost.use(p);
        assertEquals(1, nbt(p).m_128451_("depth_food"));
        assertEquals(messages + 1, p.receivedMessages.size());
    }

    // 13. Food bonus modifiers
    @Test
    void foodBonusesFollowNbtAndAllGoOnUnequip() throws Exception {
        // Two bread entries appended to the file: a flat +3 on armor toughness and a multiply_base
        // 0.5 on max health.
        String extra = "\n[[special_foods]]\nfood = \"minecraft:bread\"\nattribute = \"minecraft:generic.armor_toughness\"\n"
                + "amount = 3.0\ndescription = \"+3韧性\"\n[[special_foods]]\nfood = \"minecraft:bread\"\n"
                + "attribute = \"minecraft:generic.max_health\"\noperation = \"multiply_base\"\namount = 0.5\n";
        withFile(Files.readString(FILE) + extra, () -> {
            ServerPlayer p = wearing();
            // In creative the expected values carry no 0.1 price, so they show the food bonuses
            // alone.
            p.m_143403_(GameType.CREATIVE);
            ItemStack c = slot(p);
            // food_bonus_count 2 gives 2 and the cavair entry 5, summed into the one modifier
            // under FOOD_HEALTH_BONUS_UUID; bread's ×1.5 is a separate modifier, giving (20 + 7) ×
            // 1.5.
            c.m_41784_().m_128405_("food_bonus_count", 2);
            c.m_41784_().m_128365_("eaten_foods", strings("minecraft:golden_apple", "caerula_arbor:elite_cavair", "minecraft:bread"));
            FoodBonusManager.recalculateAndApply(p, c);
            var health = p.m_21051_(Attributes.f_22276_).m_22111_(FoodBonusManager.FOOD_HEALTH_BONUS_UUID);
            assertEquals(7.0, health.m_22218_()); // 2 foods × 1 + cavair's 5
            assertEquals((20 + 7) * 1.5, attr(p, Attributes.f_22276_), 1e-9); // bread's ×1.5 beside the fixed slot
            assertEquals(2.2, attr(p, Attributes.f_22286_), 1e-9);
            assertEquals(7.0, attr(p, Attributes.f_22281_), 1e-9);
            assertEquals(5.0, attr(p, ModAttributes.DEFENSE.get()), 1e-9);
            assertEquals(0.77, attr(p, Attributes.f_22279_), 1e-9);
            assertEquals(3.0, attr(p, Attributes.f_22285_), 1e-9);
            // With only the golden apple listed, f_22281_ falls to 2.0, its value after removal,
            // so the extra 5 came from cavair; recalculation drops bonuses no longer listed.
            c.m_41784_().m_128365_("eaten_foods", strings("minecraft:golden_apple"));
            FoodBonusManager.recalculateAndApply(p, c);
            assertEquals(2.0, attr(p, Attributes.f_22281_), 1e-9);
            c.m_41784_().m_128365_("eaten_foods", strings("caerula_arbor:elite_cavair", "minecraft:bread"));
            FoodBonusManager.recalculateAndApply(p, c);
            // Emptying the slot removes every food bonus, and all six attributes return to their
            // base values.
            TestHost.equip(p, ItemStack.f_41583_);
            assertEquals(List.of(20.0, 0.0, 2.0, 0.0, 0.7, 0.0), List.of(attr(p, Attributes.f_22276_), attr(p, Attributes.f_22286_),
                    attr(p, Attributes.f_22281_), attr(p, ModAttributes.DEFENSE.get()), attr(p, Attributes.f_22279_),
                    attr(p, Attributes.f_22285_)));
        });
    }

    // 14. Food tooltip hint
    @Test
    void specialFoodTooltipShowsGiftAndEatenMark() {
        ServerPlayer p = wearing();
        // The golden apple is special in the default file, so it shows its gift, and shows the
        // eaten mark only once eaten_foods lists it; bread gets no line.
        List<String> lines = tooltip(new ItemStack(Items.GOLDEN_APPLE), p);
        assertTrue(lines.contains("§a[生命之织缕] §f佩戴契约时食用 3 次 → §e+2.2幸运"), lines.toString());
        assertFalse(any(lines, "已食用记录"));
        assertFalse(any(tooltip(new ItemStack(Items.BREAD), p), "生命之织缕"));
        nbt(p).m_128365_("eaten_foods", strings("minecraft:golden_apple"));
        assertTrue(tooltip(new ItemStack(Items.GOLDEN_APPLE), p).contains("§a[生命之织缕] §a✔ 已食用记录"));
    }

    // 15. Contract tooltip and name
    @Test
    void contractTooltipLayersNameByLanguageAndGlint() {
        // Offering depth 1 plus food depth 2, with no health depth, gives the total 3 that every
        // view shows.
        ItemStack c = contract();
        c.m_41784_().m_128405_("depth_offering", 1);
        c.m_41784_().m_128405_("depth_food", 2);
        c.m_41784_().m_128405_("food_bonus_count", 2);
        c.m_41784_().m_128365_("offered_items", strings("minecraft:flowering_azalea"));
        var lang = Minecraft.m_91087_().m_91102_();
        try {
            assertEquals("{{icy_lib:life_thread}}Contract of the Life Thread", c.m_41720_().m_7626_(c).getString());
            assertTrue(c.m_41720_().m_5812_(c));
            // A null player still builds the tooltip; shift adds details, with offered ids struck
            // through by §m and marked [done] while unoffered ones stay plain.
            List<String> plain = tooltip(c, null);
            assertTrue(any(plain, "── Price ──") && any(plain, "◆ Contract Depth: 3") && any(plain, "must pass your throat 3 times"));
            Screen.shiftDown = true;
            List<String> shift = tooltip(c, null);
            assertTrue(any(shift, "All damage ×10%") && any(shift, "Hunger V") && any(shift, "Defense + max HP ×10%"), shift.toString());
            assertTrue(any(shift, "◆ Depth: 3  HP:0  Item:1  Food:2") && any(shift, "eaten 2 new foods"), shift.toString());
            assertTrue(any(shift, "§mitem.minecraft.flowering_azalea→+1[done]§r  ")
                    && any(shift, "l2complements:totemic_gold_ingot→+1  ") && !any(shift, "§ml2"), shift.toString());
            // Control shows the lore view; selecting zh_cn changes both the name and the lore.
            Screen.controlDown = true;
            List<String> ctrl = tooltip(c, null);
            assertTrue(any(ctrl, "「Contract of the Life Thread」") && any(ctrl, "Current Contract Depth: 3 threads"));
            lang.setSelected("zh_cn");
            assertEquals("{{icy_lib:life_thread}}生命之织缕的契约", c.m_41720_().m_7626_(c).getString());
            assertTrue(any(tooltip(c, null), "当前契约深度：3 缕"));
        } finally {
            Screen.shiftDown = Screen.controlDown = false;
            lang.setSelected("en_us");
        }
    }
}
