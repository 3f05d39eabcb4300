/*
 * Drives the voyage star accessory through an in-process test server, covering its config file,
 * registered text styles, the stage-0 spectator lock, awakening, offerings, ju_bao detonation,
 * gan_she and the offset, the shelter, HUD sync and overlay, tooltips and commands. Helpers build
 * a star of a given stage, equip it on a joined player, spawn mobs at absolute positions and land
 * hits that ignore invulnerability frames. Config edits go through withConfig, which restores and
 * reloads the file afterwards so edited values do not leak between tests. Static client flags, HUD
 * state and Minecraft client fields that a test changes are reset in finally blocks for the same
 * reason.
 */
package com.symetec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.function.UnaryOperator;

import com.icylib.damage.DamageTypeHelper;
import com.icylib.damage.IcyDamageTypes;
import com.icylib.fancytext.FancyTextRegistry;
import com.symetec.config.VoyageStarConfig;
import com.symetec.event.VoyageStarEventHandler;
import com.symetec.item.ModItems;
import com.symetec.item.VoyageStarFancyText;
import com.symetec.item.VoyageStarItem;
import com.symetec.network.NetworkHandler;
import com.symetec.network.VoyageStarTargetSyncPacket;
import com.symetec.network.VoyageStarTargetSyncPacket.HudState;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;

import top.theillusivec4.curios.Curios;

/** Voyage Star: its config, styles, stage-0 lock, awakening, offerings, combat modules, shelter, HUD, tooltip, commands. */
class VoyageStarTest {
    static { TestHost.config(""); }

    /**
     * NBT key on the star's tag where the lock saves the wearer's previous game mode; a survival
     * player locked by a stage-0 star reads 0 here, and the key is gone once the mode is restored.
     */
    private static final String ORIGINAL = "voyage_star_original_game_type";

    // ---- helpers ----

    private static ItemStack star(int stage) {
        // The stage is written straight onto the new stack; the stage command test later stores 12
        // the same way, so callers are not limited to the named stages.
        ItemStack s = new ItemStack(ModItems.VOYAGE_STAR.get());
        VoyageStarItem.setStage(s, stage);
        return s;
    }

    /** A joined player wearing a star of the stage, at the origin looking along +Z. */
    private static ServerPlayer wearer(int stage) {
        // Equipping happens after the join, so handlers that react to equipping (such as the
        // stage-0 lock) act on a player already in the world.
        ServerPlayer p = TestHost.join();
        TestHost.equip(p, star(stage));
        return p;
    }

    private static <T extends Entity> T spawn(EntityType<T> type, Entity near, double x, double z) {
        // Callers give absolute x and z; the helper subtracts near's x and z before passing them
        // to TestHost.spawn.
        return TestHost.spawn(type, near, x - near.m_20185_(), z - near.m_20189_());
    }

    private static ServerPlayer other(ServerPlayer p, String name, double x, double z) {
        // Joins another player on the same server and places it at height 0, which is why
        // positions are later compared as (x, 0, z) triples.
        ServerPlayer o = p.m_20194_().joinPlayer(name);
        o.setPos(x, 0, z);
        return o;
    }

    private static boolean hit(LivingEntity target, DamageSource source, float amount) {
        // Clearing invulnerableTime before each hit lets many hits land within one tick; without
        // it the repeated melee calls below would not each count toward stacks or gan_she.
        target.invulnerableTime = 0;
        return target.m_6469_(source, amount);
    }

    private static void melee(ServerPlayer p, LivingEntity target, int times) {
        // Each hit deals only 0.01 so counters advance while health barely moves: 60 hits take 0.6
        // health, which offsetZombie then restores.
        for (int i = 0; i < times; i++) hit(target, p.m_269291_().playerAttack(p), 0.01F);
    }

    /**
     * Fire damage from the wearer is what detonates ju_bao stacks in the tests below; plain player
     * attacks only add stacks.
     */
    private static DamageSource fire(ServerPlayer p) { return DamageTypeHelper.createDamageSource(p, IcyDamageTypes.FIRE); }

    /**
     * Markup is stripped via FancyTextRegistry, but § formatting codes stay in the result, as the
     * message assertions show.
     */
    private static String text(Component c) { return FancyTextRegistry.strip(c.getString()); }

    private static List<String> texts(List<Component> lines) { return lines.stream().map(VoyageStarTest::text).toList(); }

    /**
     * receivedMessages accumulates across calls, so tests clear it between phases when they
     * compare whole message lists.
     */
    private static List<String> messages(ServerPlayer p) { return texts(p.receivedMessages); }

    /** Runs the body with voyage_star.toml edited, then restores the file and reloads it. */
    private static void withConfig(UnaryOperator<String> edit, TestHost.Body body) {
        // VoyageStarConfig::reload is passed so the static config fields reflect the edited file
        // inside the body and the restored file after it.
        TestHost.withConfig("voyage_star.toml", VoyageStarConfig::reload, edit, body);
    }

    private static String offeringsOnly(String toml, String tables) {
        // Keeps everything before the first offerings table header and appends the given tables,
        // so offerings must be the last section of the file; if the header is absent, indexOf
        // gives -1 and substring throws.
        return toml.substring(0, toml.indexOf("[[offerings.stage]]")) + tables;
    }

    // ---- 1. config ----

    @Test
    void configWrittenWithDefaultsEditedValuesReadAndOfferingTablesReplaced() throws Exception {
        // The static block has already set up the config directory, so the default file exists
        // before this test reads it.
        String toml = Files.readString(TestHost.config("voyage_star.toml"));
        assertTrue(toml.contains("threshold_base = 100") && toml.contains("[[offerings.stage]]"));
        assertEquals(100, VoyageStarConfig.GAN_SHE_THRESHOLD_BASE);
        // Default stage-1 offering: 64 of one item, with its display name.
        assertEquals(List.of(new VoyageStarConfig.OfferingDef("item", "celestial_core:fire_essence", 64, "火焰精华")),
                VoyageStarConfig.getOfferings(1));
        // Threshold drops to 5 and one table from stage 3 replaces the offerings; entries with
        // count 0 or no id are dropped, while the record entry survives with empty id and name.
        withConfig(t -> offeringsOnly(t.replace("threshold_base = 100", "threshold_base = 5"), """
                [[offerings.stage]]
                from_stage = 3
                items = [ { id = "minecraft:diamond", count = 0 }, { type = "record", count = 2 }, { count = 4 } ]
                """), () -> {
            ServerPlayer p = wearer(1);
            Zombie z = spawn(EntityType.ZOMBIE, p, 0, 3);
            // Stage 1 with threshold 5: four hits leave the zombie without the offset, the fifth
            // gives it.
            melee(p, z, 4);
            assertFalse(VoyageStarEventHandler.hasOffset(z));
            melee(p, z, 1);
            assertTrue(VoyageStarEventHandler.hasOffset(z));
            // No table starts at stage 1 any more, so stage 1 has no offerings, while stage 3
            // picks up the table with from_stage 3.
            assertEquals(List.of(), VoyageStarConfig.getOfferings(1));
            assertEquals(List.of(new VoyageStarConfig.OfferingDef("record", "", 2, "")), VoyageStarConfig.getOfferings(3));
        });
    }

    @Test
    void invalidConfigEntriesFallBack() {
        // Each edit is invalid in a different way: a string threshold, a string inside the
        // multiplier array, a zero interval, a string from_stage and an empty item id.
        withConfig(t -> offeringsOnly(t.replace("threshold_stage5 = 80", "threshold_stage5 = \"low\"")
                .replace("multipliers_stage1 = [0.56, 1.0,", "multipliers_stage1 = [0.5, \"x\",")
                .replace("interval_ticks = 5", "interval_ticks = 0"), """
                [[offerings.stage]]
                from_stage = "one"
                items = [ { id = "minecraft:stone" } ]
                [[offerings.stage]]
                from_stage = 2
                items = [ { id = "", count = 3 } ]
                """), () -> {
            // A non-number threshold falls back to its default of 80.
            assertEquals(80, VoyageStarConfig.GAN_SHE_THRESHOLD_STAGE5);
            // Fallback is per element: the valid 0.5 is kept and only index 1 takes its default
            // 1.0.
            assertArrayEquals(new float[] {0.5F, 1.0F, 1.34F, 1.47F, 1.9F, 4.0F}, VoyageStarConfig.JU_BAO_MULT_STAGE1);
            // The interval default is 5, yet 0 reads as 1, so a zero interval is raised to one
            // tick rather than reset to the default.
            assertEquals(1, VoyageStarConfig.SYNC_INTERVAL_TICKS);
            // Both replacement tables are rejected, so stages 1 to 6 all still have their default
            // offerings.
            assertEquals(6, List.of(1, 2, 3, 4, 5, 6).stream().filter(s -> !VoyageStarConfig.getOfferings(s).isEmpty()).count());
        });
        // Outside withConfig the restored file has been reloaded, so the first multiplier is back
        // to 0.56.
        assertArrayEquals(new float[] {0.56F, 1.0F, 1.34F, 1.47F, 1.9F, 4.0F}, VoyageStarConfig.JU_BAO_MULT_STAGE1);
    }

    // ---- 2. fancy-text styles ----

    @Test
    void constructionRegistersStylesAndArtLineSplitsColouredRuns() {
        assertTrue(FancyTextRegistry.contains(VoyageStarFancyText.NAME_STYLE));
        // One sweep style is registered per hex colour digit, 16 in all.
        for (char c : "0123456789abcdef".toCharArray()) assertTrue(FancyTextRegistry.contains("icy_modspack:voyage_sweep_" + c));
        assertEquals(0xFF5555, FancyTextRegistry.get("icy_modspack:voyage_sweep_c").baseColor());
        // "§7a§c§lb" splits at the colour codes into two runs: "a" under the sweep style for 7,
        // not bold, and "b" under the style for c, bold because §l follows §c inside that run.
        List<Component> parts = VoyageStarFancyText.artLine("§7a§c§lb").getSiblings();
        assertEquals(2, parts.size());
        assertEquals("{{icy_modspack:voyage_sweep_7}}a", parts.get(0).getContentsText());
        assertFalse(parts.get(0).getStyle().isBold());
        assertEquals("{{icy_modspack:voyage_sweep_c}}b", parts.get(1).getContentsText());
        assertTrue(parts.get(1).getStyle().isBold());
        // An empty art line yields no runs at all.
        assertEquals(List.of(), VoyageStarFancyText.artLine("").getSiblings());
    }

    // ---- 3, 4. stage-0 lock and unequip ----

    @Test
    void survivalPlayerWearingStageZeroStarIsHeldSpectator() {
        // The joined player is in survival, so equipping a stage-0 star forces spectator and saves
        // 0 under ORIGINAL.
        ServerPlayer p = TestHost.join();
        ItemStack s = star(0);
        TestHost.equip(p, s);
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_());
        assertEquals(0, s.m_41783_().m_128451_(ORIGINAL));
        // Switching back to survival is undone on the next server tick: the lock is re-applied
        // every tick while the star is worn.
        p.m_143403_(GameType.SURVIVAL);
        p.m_20194_().tickServer();
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_());

        // A creative wearer is left in creative and no mode is saved, and a stage-1 wearer stays
        // in survival; only survival players under a stage-0 star are locked.
        ServerPlayer creative = other(p, "Builder", 2, 0);
        creative.m_143403_(GameType.CREATIVE);
        ItemStack c = star(0);
        TestHost.equip(creative, c);
        p.m_20194_().tickServer();
        assertEquals(GameType.CREATIVE, creative.f_8941_.m_9290_());
        assertFalse(c.m_41783_().m_128441_(ORIGINAL));

        ServerPlayer awake = other(p, "Awake", 4, 0);
        TestHost.equip(awake, star(1));
        p.m_20194_().tickServer();
        assertEquals(GameType.SURVIVAL, awake.f_8941_.m_9290_());
    }

    @Test
    void unequipRestoresSavedGameModeAndRemovesTag() {
        ServerPlayer p = TestHost.join();
        // Adventure is saved on equip and restored on unequip; unequipping the psionic_contract
        // slot 0 returns the very stack that was worn.
        p.m_143403_(GameType.ADVENTURE);
        ItemStack s = star(0);
        TestHost.equip(p, s);
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_());
        assertSame(s, Curios.tryUnequip(p, "psionic_contract", 0));
        assertEquals(GameType.ADVENTURE, p.f_8941_.m_9290_());
        assertFalse(s.m_41783_().m_128441_(ORIGINAL));
    }

    // ---- 5. awakening ----

    @Test
    void eatingTriggerFoodPullsStageZeroWearersAndAwakensThem() {
        // The trigger food is switched to baked potato so the test can eat a vanilla item.
        withConfig(t -> t.replace("trigger_food_id = \"spudiversity:edelweiss_potato\"", "trigger_food_id = \"minecraft:baked_potato\""), () -> {
            ServerPlayer sleeper = wearer(0);
            ServerPlayer advanced = other(sleeper, "Advanced", 1, 1);
            TestHost.equip(advanced, star(2));
            ServerPlayer eater = other(sleeper, "Eater", 50, -20);
            // Bread is not the trigger food, so eating it leaves the sleeper at stage 0 and still
            // in spectator.
            eater.m_150109_().m_6836_(0, new ItemStack(Items.BREAD, 2));
            TestHost.use(eater);
            assertEquals(0, VoyageStarItem.getStage(VoyageStarItem.findEquipped(sleeper)));
            assertEquals(GameType.SPECTATOR, sleeper.f_8941_.m_9290_());

            sleeper.changeDimension(sleeper.m_20194_().getLevel(MinecraftServer.NETHER)); // pulled across dimensions
            eater.m_150109_().m_6836_(0, new ItemStack(Items.BAKED_POTATO, 1));
            // Eating the trigger food moves every stage-0 wearer to the eater's level and
            // position, awakens them to stage 1 in survival and removes the saved-mode tag.
            TestHost.use(eater);
            assertSame(eater.m_9236_(), sleeper.m_9236_());
            ItemStack s = VoyageStarItem.findEquipped(sleeper);
            assertEquals(1, VoyageStarItem.getStage(s));
            assertEquals(GameType.SURVIVAL, sleeper.f_8941_.m_9290_());
            assertFalse(s.m_41783_().m_128441_(ORIGINAL));
            assertEquals(List.of(50.0, 0.0, -20.0), List.of(sleeper.m_20185_(), sleeper.m_20186_(), sleeper.m_20189_()));
            // The stage-2 wearer is neither moved nor changed.
            assertEquals(List.of(1.0, 1.0), List.of(advanced.m_20185_(), advanced.m_20189_()));
            assertEquals(2, VoyageStarItem.getStage(VoyageStarItem.findEquipped(advanced)));
        });
    }

    // ---- 6. offerings ----

    @Test
    void rightClickWithOfferingsAdvancesStageOrListsWhatIsMissing() {
        // The stage-1 table asks for 3 iron ingots and 1 record, each with a display name used in
        // the report.
        withConfig(t -> offeringsOnly(t, """
                [[offerings.stage]]
                from_stage = 1
                items = [ { id = "minecraft:iron_ingot", count = 3, name = "铁锭" }, { type = "record", count = 1, name = "唱片" } ]
                """), () -> {
            ServerPlayer p = wearer(1);
            var inv = p.m_150109_();
            inv.m_6836_(0, new ItemStack(Items.STICK, 5));
            inv.m_6836_(1, new ItemStack(Items.MUSIC_DISC_CAT, 1));
            inv.m_6836_(2, new ItemStack(Items.IRON_INGOT, 2));
            // With the stick in slot 0 still held, using the item sends nothing; the offering
            // check runs once slot 2's iron ingot is selected.
            p.useItem(InteractionHand.MAIN_HAND);
            assertEquals(List.of(), p.receivedMessages);

            inv.selected = 2;
            p.useItem(InteractionHand.MAIN_HAND);
            // Only 2 of 3 ingots: the report lists each requirement with the count held, red when
            // short and green when met, and nothing is consumed.
            assertEquals(List.of("§e✦ 远航星 · 献祭§7：供品不足", "§7   · 铁锭：§c2§7 / 3", "§7   · 唱片：§a1§7 / 1"), messages(p));
            assertEquals(List.of(2, 1), List.of(inv.m_8020_(2).m_41613_(), inv.m_8020_(1).m_41613_()));
            assertEquals(1, VoyageStarItem.getStage(VoyageStarItem.findEquipped(p)));

            // Now 4 ingots across slots 2 and 3; exactly 3 are taken (2 from slot 2, 1 from slot
            // 3, leaving 1), the disc is consumed, the unrelated sticks stay at 5, and the stage
            // rises to 2.
            inv.m_6836_(3, new ItemStack(Items.IRON_INGOT, 2));
            p.receivedMessages.clear();
            p.useItem(InteractionHand.MAIN_HAND);
            assertEquals(2, VoyageStarItem.getStage(VoyageStarItem.findEquipped(p)));
            assertEquals(List.of(0, 0, 1, 5), List.of(inv.m_8020_(2).m_41613_(), inv.m_8020_(1).m_41613_(),
                    inv.m_8020_(3).m_41613_(), inv.m_8020_(0).m_41613_()));
            assertEquals(SoundEvents.f_12275_, p.m_9236_().playedSounds.get(0).sound());
            assertEquals(List.of("§b§l✦ 远航星 · 阶段进阶 ✦", "§7共鸣已抵达 §a第二阶段 §7· §d如金粉般洒落的初煦"), messages(p));
        });
    }

    // ---- 7. ju_bao ----

    @Test
    void juBaoStacksToStageCapAndFireHitDetonatesByTable() {
        ServerPlayer p = wearer(1);
        Zombie z = spawn(EntityType.ZOMBIE, p, 0, 3);
        // With no stacks a fire hit deals its plain 1 damage, 20 to 19.
        hit(z, fire(p), 1.0F);
        assertEquals(0, VoyageStarEventHandler.getJuBaoStacks(z));
        assertEquals(19.0F, z.m_21223_(), 1e-4);
        melee(p, z, 3);
        assertEquals(3, VoyageStarEventHandler.getJuBaoStacks(z));
        float before = z.m_21223_();
        // Three stacks detonate 10 fire damage at the stage-1 table: n stacks use entry n-1, here
        // 1.34, so 13.4 damage, and the stacks reset to 0.
        hit(z, fire(p), 10.0F);
        assertEquals(13.4F, before - z.m_21223_(), 1e-4);
        assertEquals(0, VoyageStarEventHandler.getJuBaoStacks(z));
        // Eight more hits stop at the stage-1 cap of 6; after moving to stage 2, three hits reach
        // 7.
        melee(p, z, 8);
        assertEquals(6, VoyageStarEventHandler.getJuBaoStacks(z));
        VoyageStarItem.setStage(VoyageStarItem.findEquipped(p), 2);
        melee(p, z, 3);
        assertEquals(7, VoyageStarEventHandler.getJuBaoStacks(z));

        ServerPlayer plain = other(p, "Plain", 0, -3);
        Zombie z2 = spawn(EntityType.ZOMBIE, p, 5, 5);
        // A player without a star adds no stacks.
        hit(z2, plain.m_269291_().playerAttack(plain), 1.0F);
        assertEquals(0, VoyageStarEventHandler.getJuBaoStacks(z2));
    }

    @Test
    void fromStageThreeDetonationHitsOthersAroundButNotPlayersAttackerOrPets() {
        // At stage 3 one stack detonates 10 fire damage as 5.6 (10 × 0.56): the target also loses
        // the 0.01 melee hit, while the zombie 2 blocks away and the untamed wolf 1 block away
        // take 5.6 each.
        ServerPlayer p = wearer(3);
        Zombie z = spawn(EntityType.ZOMBIE, p, 0, 3);
        Zombie near = spawn(EntityType.ZOMBIE, p, 2, 3);
        Zombie far = spawn(EntityType.ZOMBIE, p, 8, 3);
        Wolf pet = spawn(EntityType.WOLF, p, 0, 4);
        pet.tame(p);
        Wolf stray = spawn(EntityType.WOLF, p, -1, 3);
        ServerPlayer friend = other(p, "Friend", 1, 3);
        melee(p, z, 1);
        hit(z, fire(p), 10.0F);
        assertEquals(20F - 0.01F - 5.6F, z.m_21223_(), 1e-4);
        assertEquals(20F - 5.6F, near.m_21223_(), 1e-4);
        assertEquals(20F - 5.6F, stray.m_21223_(), 1e-4);
        // The zombie 8 blocks away, the wearer's tamed wolf, the other player and the wearer take
        // no splash damage.
        for (LivingEntity spared : List.of(far, pet, friend, p)) assertEquals(20F, spared.m_21223_(), spared.toString());
        // Splash damage does not add stacks to the creatures it hits.
        assertEquals(0, VoyageStarEventHandler.getJuBaoStacks(near));
        assertEquals(SoundEvents.f_11913_, p.m_9236_().playedSounds.get(0).sound());
    }

    // ---- 8, 9, 10. gan_she and the offset ----

    private static void assertOffsetModifier(LivingEntity e, boolean present) {
        // Checks the movement speed modifier named voyage_star_zhen_xie: exactly one when present,
        // at -1.0 with MULTIPLY_TOTAL, which scales the speed to 0.
        var speed = e.m_21051_(Attributes.f_22279_);
        var mods = speed.m_22122_().stream().filter(m -> m.m_22214_().equals("voyage_star_zhen_xie")).toList();
        assertEquals(present ? 1 : 0, mods.size());
        if (present) {
            assertEquals(-1.0, mods.get(0).m_22218_());
            assertEquals(AttributeModifier.Operation.MULTIPLY_TOTAL, mods.get(0).m_22217_());
            assertEquals(0.0, speed.getValue());
        }
    }

    @Test
    void ganSheReachingStageThresholdGivesOffsetAndResets() {
        ServerPlayer p = wearer(1);
        // Each row pairs a stage with its gan_she threshold: 100 at stage 1, 80 at stage 5 and 60
        // at stage 7; each melee hit adds 1.
        for (int[] st : new int[][] {{1, 100}, {5, 80}, {7, 60}}) {
            VoyageStarItem.setStage(VoyageStarItem.findEquipped(p), st[0]);
            Zombie z = spawn(EntityType.ZOMBIE, p, 0, 3);
            melee(p, z, st[1] - 1);
            assertEquals(st[1] - 1, VoyageStarEventHandler.getGanSheValue(z));
            assertFalse(VoyageStarEventHandler.hasOffset(z));
            assertOffsetModifier(z, false);
            // The hit that reaches the threshold resets gan_she to 0 and applies the offset for 80
            // ticks along with the speed modifier.
            melee(p, z, 1);
            assertEquals(0, VoyageStarEventHandler.getGanSheValue(z));
            assertTrue(VoyageStarEventHandler.hasOffset(z));
            assertEquals(80, VoyageStarEventHandler.getOffsetRemainingTicks(z));
            assertOffsetModifier(z, true);
            // Discards this zombie so the next row's new zombie is the only one at that spot.
            z.m_146870_();
        }
    }

    /** A zombie given the offset by a stage-7 wearer's 60 hits. */
    private static Zombie offsetZombie(ServerPlayer p) {
        VoyageStarItem.setStage(VoyageStarItem.findEquipped(p), 7);
        Zombie z = spawn(EntityType.ZOMBIE, p, 0, 3);
        melee(p, z, 60);
        // The 60 hits cost 0.6 health, so health is reset to 20 to keep later damage sums exact.
        z.m_21153_(20F);
        assertTrue(VoyageStarEventHandler.hasOffset(z));
        return z;
    }

    @Test
    void offsetTargetDealsHalfAndTakesHalfAgainUntilItEnds() {
        ServerPlayer p = wearer(1);
        Zombie z = offsetZombie(p);
        ServerPlayer victim = other(p, "Victim", 0, 4);
        // While offset the zombie deals half: 10 becomes 5, leaving the victim at 15.
        hit(victim, z.m_269291_().mobAttack(z), 10F);
        assertEquals(15F, victim.m_21223_(), 1e-4);
        // It also takes half again: 4 damage becomes 6, 20 to 14.
        hit(z, z.m_269291_().generic(), 4F);
        assertEquals(14F, z.m_21223_(), 1e-4);
        // After 80 ticks the offset is over, so 4 damage is taken as 4 (14 to 10) and dealt as 4
        // (15 to 11).
        p.m_20194_().tick(80);
        hit(z, z.m_269291_().generic(), 4F);
        assertEquals(10F, z.m_21223_(), 1e-4);
        hit(victim, z.m_269291_().mobAttack(z), 4F);
        assertEquals(11F, victim.m_21223_(), 1e-4);
    }

    @Test
    void livingTickKeepsOffsetModifierWhileItLastsThenRemovesItAndTag() {
        ServerPlayer p = wearer(1);
        Zombie z = offsetZombie(p);
        // Removing the modifier by its UUID shows the living tick puts it back on the next tick
        // while the offset lasts.
        z.m_21051_(Attributes.f_22279_).m_22120_(java.util.UUID.fromString("a7e3c1f2-9b4d-4e6a-8c21-5a07a9e57a01"));
        assertOffsetModifier(z, false);
        p.m_20194_().tickServer();
        assertOffsetModifier(z, true);
        // One tick plus 78 makes 79, so the modifier is still there; the 80th tick removes it and
        // the voyage_star_offset_until tag.
        p.m_20194_().tick(78);
        assertOffsetModifier(z, true);
        p.m_20194_().tickServer();
        assertOffsetModifier(z, false);
        assertFalse(z.getPersistentData().m_128441_("voyage_star_offset_until"));
        // Speed reads 0.7 again once the modifier is gone.
        assertEquals(0.7, z.m_21133_(Attributes.f_22279_), 1e-9);
    }

    // ---- 11, 12. star-sea shelter ----

    private record Shelter(ServerPlayer wearer, ServerPlayer friend, Wolf pet, Zombie foe, ServerPlayer distant) {}

    /** A stage-6 wearer (attack 5) past the first cooldown, with a friend, a pet, a foe and a distant player. */
    private static Shelter shelter(int stage) {
        ServerPlayer p = wearer(stage);
        // The friend starts with 2 absorption so that adding and taking back the shield can be
        // told apart.
        p.m_20194_().tick(6000);
        p.m_21051_(Attributes.f_22281_).setBaseValue(5.0);
        ServerPlayer friend = other(p, "Friend", 3, 0);
        friend.m_7911_(2F);
        Wolf pet = spawn(EntityType.WOLF, p, 0, 5);
        pet.tame(p);
        return new Shelter(p, friend, pet, spawn(EntityType.ZOMBIE, p, 2, 2), other(p, "Distant", 40, 0));
    }

    @Test
    void lethalHitOnStageSixWearerIsCanceledAndAlliesShielded() {
        Shelter s = shelter(6);
        ServerPlayer p = s.wearer();
        // A non-lethal 5 damage lands normally and does not trigger the shelter, so the friend
        // keeps its 2.
        hit(p, p.m_269291_().generic(), 5F);
        assertEquals(15F, p.m_21223_(), 1e-4);
        assertEquals(2F, s.friend().m_6103_());
        // 25 damage against 15 health is lethal at stage 6: the hit is canceled, health stays 15,
        // and the wearer lives on in spectator.
        assertFalse(hit(p, p.m_269291_().generic(), 25F));
        assertEquals(15F, p.m_21223_(), 1e-4);
        assertTrue(p.m_6084_());
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_());
        assertFalse(hit(p, p.m_269291_().mobAttack(s.foe()), 50F)); // sheltered: invulnerable
        assertEquals(15F, p.m_21223_(), 1e-4);
        // Out-of-world damage still gets through the shelter: 4 damage, 15 to 11.
        assertTrue(hit(p, new DamageSource(DamageTypes.OUT_OF_WORLD), 4F));
        assertEquals(11F, p.m_21223_(), 1e-4);
        // Allies near the wearer gain 18 absorption (the friend's 2 becomes 20, the pet gets 18);
        // the foe and the player 40 blocks away gain none.
        assertEquals(20F, s.friend().m_6103_(), 1e-4);
        assertEquals(18F, s.pet().m_6103_(), 1e-4);
        assertEquals(List.of(0F, 0F), List.of(s.foe().m_6103_(), s.distant().m_6103_()));
        assertEquals(SoundEvents.f_12513_, p.m_9236_().playedSounds.get(0).sound());
        assertEquals("§b§l✦ 星海庇护触发 §7——你遁入星之缝隙暂避锋芒，5秒后归航", TestHost.lastMessage(p));

        // At stage 5 a lethal hit kills and no shield is given.
        Shelter low = shelter(5);
        hit(low.wearer(), low.wearer().m_269291_().generic(), 25F);
        assertFalse(low.wearer().m_6084_());
        assertEquals(2F, low.friend().m_6103_());
    }

    @Test
    void shelterEndRestoresModeHealthAndTakesShieldBackThenCoolsDown() {
        Shelter s = shelter(6);
        ServerPlayer p = s.wearer();
        p.m_143403_(GameType.ADVENTURE);
        hit(p, p.m_269291_().generic(), 30F);
        // Health is lowered during the shelter so the full restore at its end is visible.
        p.m_21153_(3F);
        // 99 ticks in, the wearer is still sheltered; the 100th tick ends it, restores the saved
        // adventure mode and full 20 health, and takes the 18 shield back from friend and pet.
        p.m_20194_().tick(99);
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_());
        p.m_20194_().tickServer();
        assertEquals(GameType.ADVENTURE, p.f_8941_.m_9290_());
        assertEquals(20F, p.m_21223_());
        assertEquals(2F, s.friend().m_6103_(), 1e-4);
        assertEquals(0F, s.pet().m_6103_(), 1e-4);
        assertEquals("§a✦ 星海庇护结束 §7——你已归航，生命完全恢复", TestHost.lastMessage(p));
        // Twenty ticks later a lethal hit kills, so the shelter is on cooldown after use.
        p.m_20194_().tick(20);
        hit(p, p.m_269291_().generic(), 30F);
        assertFalse(p.m_6084_());
    }

    // ---- 13, 14. HUD ----

    private static List<VoyageStarTargetSyncPacket> syncPackets(int from) {
        // Only packets delivered after index from are read, so packets from earlier ticks and
        // other tests are not counted.
        var all = NetworkHandler.CHANNEL.delivered();
        return all.subList(from, all.size()).stream().filter(VoyageStarTargetSyncPacket.class::isInstance)
                .map(VoyageStarTargetSyncPacket.class::cast).toList();
    }

    @Test
    void everyFiveTicksWearerIsSentTheLookedAtTargetsState() {
        ServerPlayer p = wearer(1);
        // Two hits give 2 ju_bao and 2 gan_she; at the default 5-tick interval, 10 ticks yield
        // exactly 2 sync packets.
        Zombie z = spawn(EntityType.ZOMBIE, p, 0, 6);
        melee(p, z, 2);
        int from = NetworkHandler.CHANNEL.delivered().size();
        p.m_20194_().tick(10);
        List<VoyageStarTargetSyncPacket> sent = syncPackets(from);
        assertEquals(2, sent.size());
        assertEquals(List.of(true, z.m_19879_(), 2, 2, false), List.of(sent.get(0).valid, sent.get(0).entityId,
                sent.get(0).juBao, sent.get(0).ganShe, sent.get(0).offset));
        // HudState mirrors the last packet received.
        assertEquals(List.of(true, z.m_19879_(), 2, 2), List.of(HudState.valid, HudState.entityId, HudState.juBao, HudState.ganShe));

        // Moved to 25 blocks away, the target is dropped: the state turns invalid and entityId
        // becomes -1.
        z.setPos(0, 0, 25);
        p.m_20194_().tick(5);
        assertFalse(HudState.valid);
        assertEquals(-1, HudState.entityId);

        // A stage-0 star with the player in creative gets no sync packets at all.
        VoyageStarItem.setStage(VoyageStarItem.findEquipped(p), 0);
        p.m_143403_(GameType.CREATIVE);
        from = NetworkHandler.CHANNEL.delivered().size();
        p.m_20194_().tick(10);
        assertEquals(List.of(), syncPackets(from));
    }

    @Test
    void hotbarOverlayDrawsTargetPanelFromHudState() {
        ServerPlayer p = wearer(1);
        Zombie z = spawn(EntityType.ZOMBIE, p, 0, 6);
        melee(p, z, 3);
        // Five ticks give one sync so HudState holds the target's 3 ju_bao and 3 gan_she before
        // drawing.
        p.m_20194_().tick(5);
        Minecraft mc = Minecraft.m_91087_();
        try {
            // The overlay reads the client's player and level, so both are pointed at the server
            // player for the duration of the test.
            mc.f_91074_ = p;
            mc.f_91073_ = p.m_9236_();
            GuiGraphics g = mc.renderGui(0F);
            List<String> drawn = g.draws.stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Draw::text).toList();
            assertEquals(List.of("✦ 远航星 · 目标", "目标：" + z.m_7755_().getString(), "[聚爆] 3 / 6",
                    "[干涉值] 3 / 100", "[震谐·偏移] 未触发"), drawn);
            // The panel's first draw starts at y 64.
            assertEquals(64, g.draws.get(0).y1());

            // Hiding the GUI, a stage-0 star or a discarded target each leave the overlay drawing
            // nothing.
            mc.f_91066_.f_92062_ = true;
            assertEquals(List.of(), mc.renderGui(0F).draws);
            mc.f_91066_.f_92062_ = false;
            VoyageStarItem.setStage(VoyageStarItem.findEquipped(p), 0);
            assertEquals(List.of(), mc.renderGui(0F).draws);
            VoyageStarItem.setStage(VoyageStarItem.findEquipped(p), 1);
            z.m_146870_();
            assertEquals(List.of(), mc.renderGui(0F).draws);
        } finally {
            // Restores the client fields and clears HudState so later tests start without a
            // target.
            mc.f_91066_.f_92062_ = false;
            mc.f_91074_ = null;
            mc.f_91073_ = null;
            HudState.clear();
        }
    }

    // ---- 15. tooltip ----

    @Test
    void tooltipLayersPerStageWithFancyNameAndGlint() {
        ItemStack s = star(1);
        try {
            List<Component> normal = s.getTooltipLines(null, TooltipFlag.NORMAL);
            assertEquals("远航星", text(normal.get(0)));
            assertSame(FancyTextRegistry.get(VoyageStarFancyText.NAME_STYLE), FancyTextRegistry.styleOf(normal.get(0).getString()));
            assertTrue(s.m_41720_().m_5812_(s));
            assertTrue(texts(normal).containsAll(List.of("『 远航星 』", "✦ 第一阶段 · 航程伊始的预兆 ✦", "按 Shift 查看详细效果")));

            // Screen.shiftDown is static, so it is set here and reset in finally to keep other
            // tests unaffected.
            Screen.shiftDown = true;
            List<String> shift = texts(s.getTooltipLines(null, TooltipFlag.NORMAL));
            // Shift adds the stage-1 multiplier table as percentages, the gan_she threshold and
            // the offering list; stage-ability lines appear only at stages that have them, such as
            // the stage-6 shelter line.
            assertTrue(shift.contains("§e  56% / 100% / 134% / 147% / 190% / 400%"));
            assertTrue(shift.containsAll(List.of("§b[干涉值]§7到达 100 时为目标附加§d[震谐·偏移]", "  · 64 个火焰精华")));
            assertFalse(shift.contains("§d§l[阶段能力]"));
            VoyageStarItem.setStage(s, 6);
            assertTrue(texts(s.getTooltipLines(null, TooltipFlag.NORMAL)).contains("§7· §b§l[星海庇护]§7：受到致命伤害时免死"));

            Screen.controlDown = true;
            List<String> ctrl = texts(s.getTooltipLines(null, TooltipFlag.NORMAL));
            assertTrue(ctrl.contains("「 一切未曾说出的 」"));
            assertFalse(ctrl.contains("『 远航星 』"));
            List<String> ctrl0 = texts(star(0).getTooltipLines(null, TooltipFlag.NORMAL));
            assertEquals("「 远航星 」", ctrl0.get(1));

            Screen.controlDown = false;
            // With shift but not control a stage-0 star shows its effect line; with neither, its
            // flavour line.
            assertTrue(texts(star(0).getTooltipLines(null, TooltipFlag.NORMAL)).contains("◆ 效果：强制生存模式玩家变为旁观者模式"));
            Screen.shiftDown = false;
            assertTrue(texts(star(0).getTooltipLines(null, TooltipFlag.NORMAL)).contains("被迫流窜于这个数据世界……"));
        } finally {
            Screen.shiftDown = false;
            Screen.controlDown = false;
        }
    }

    // ---- 16, 17. commands ----

    @Test
    void stageCommandSetsOwnedStarPreferringWornOne() {
        ServerPlayer p = TestHost.join();
        var commands = p.m_20194_().getCommands();
        // With no star anywhere the command only replies with an error.
        commands.performPrefixedCommand(new CommandSourceStack(p), "icy_contracts voyage_star stage 2");
        assertEquals("你没有远航星饰品，无法修改阶段", TestHost.lastMessage(p));
        ItemStack carried = star(0);
        // A carried star in slot 5 is found and set to 3, and the reply names the stage.
        p.m_150109_().m_6836_(5, carried);
        commands.performPrefixedCommand(new CommandSourceStack(p), "icy_contracts voyage_star stage 3");
        assertEquals(3, VoyageStarItem.getStage(carried));
        assertEquals("§a远航星阶段已设置为 第三阶段（如雪绒般漂浮的音符）", TestHost.lastMessage(p));
        ItemStack worn = star(1);
        TestHost.equip(p, worn);
        // Once a star is worn it is chosen over the carried one; stage 12 has no name, so the
        // reply shows the number alone.
        commands.performPrefixedCommand(new CommandSourceStack(p), "icy_contracts voyage_star stage 12");
        assertEquals(List.of(12, 3), List.of(VoyageStarItem.getStage(worn), VoyageStarItem.getStage(carried)));
        assertEquals("§a远航星阶段已设置为 第12阶段", TestHost.lastMessage(p));

        ServerPlayer guest = p.m_20194_().joinPlayer("Guest"); // not an operator: the stage subcommand is not theirs
        ItemStack guestStar = star(1);
        TestHost.equip(guest, guestStar);
        // The guest's command fails with result 0 and its star keeps stage 1.
        assertEquals(0, commands.performPrefixedCommand(new CommandSourceStack(guest), "icy_contracts voyage_star stage 6"));
        assertEquals(1, VoyageStarItem.getStage(guestStar));

        CommandSourceStack console = new CommandSourceStack();
        // The console source has no player, so the command returns 0 with a player-only error.
        assertEquals(0, commands.performPrefixedCommand(console, "icy_contracts voyage_star stage 1"));
        assertEquals("该指令只能由玩家执行", console.getOutput().get(0).getString());
    }

    @Test
    void infoCommandReportsCreatureInCrosshairOrNone() {
        // offsetZombie gives the zombie the offset for 80 ticks and resets gan_she to 0; back at
        // stage 1 the fire hit detonates the leftover stacks.
        ServerPlayer p = wearer(7);
        Zombie z = offsetZombie(p);
        VoyageStarItem.setStage(VoyageStarItem.findEquipped(p), 1);
        z.setPos(0, 0, 28);
        // The fire hit adds 1 gan_she and the two melee hits add 2 more ju_bao and gan_she, giving
        // ju_bao 2 and gan_she 3.
        hit(z, fire(p), 0.01F);
        melee(p, z, 2);
        // 80 offset ticks less these 20 leaves 60, reported as 3.0 seconds.
        p.m_20194_().tick(20);
        p.receivedMessages.clear();
        var commands = p.m_20194_().getCommands();
        // The command returns 1 when it reports a target in the crosshair.
        assertEquals(1, commands.performPrefixedCommand(new CommandSourceStack(p), "icy_contracts voyage_star info"));
        assertEquals(List.of("§b===== 远航星·目标状态 =====", "§7目标：§f" + z.m_7755_().getString(),
                "§c[聚爆] §7层数：§f2 §7/ 6", "§b[干涉值] §7：§f3 §7/ 100", "§d[震谐·偏移] §a生效中 §7（剩余 §f3.0 §7秒）"), messages(p));
        // Sixty more ticks end the offset, so the last line reports it as not triggered.
        p.m_20194_().tick(60);
        commands.performPrefixedCommand(new CommandSourceStack(p), "icy_contracts voyage_star info");
        assertEquals("§d[震谐·偏移] §8未触发", TestHost.lastMessage(p));
        // At 35 blocks the zombie is past the 30-block reach named in the reply, so no creature is
        // reported.
        z.setPos(0, 0, 35);
        commands.performPrefixedCommand(new CommandSourceStack(p), "icy_contracts voyage_star info");
        assertEquals("§c准星 30 格内没有指向任何生物", TestHost.lastMessage(p));
    }
}
