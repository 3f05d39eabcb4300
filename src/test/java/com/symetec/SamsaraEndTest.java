/*
 * Tests the Samsara End contract: a countdown kept in the item's tag, a max-health bonus that
 * shrinks with it, and warnings at thresholds. A breach at zero starts a reckoning that wipes the
 * wearer's inventory, nearby entities and blocks, and killing the configured target as wearer
 * freezes the timer. Helpers build a contract with a chosen timer, join a wearer, advance the
 * whole server, count played sounds and collect chat text. Config edits go through
 * TestHost.withConfig, which reloads SamsaraEndConfig around the body and restores the file
 * afterward.
 */
package com.symetec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.function.UnaryOperator;

import com.symetec.config.SamsaraEndConfig;
import com.symetec.item.ModItems;
import com.symetec.item.SamsaraEndContractItem;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import top.theillusivec4.curios.Curios;
import top.theillusivec4.curios.api.CuriosApi;

class SamsaraEndTest {
    static { TestHost.config(""); }

    /**
     * The timer is written before equipping, so the wearer counts down from timer instead of the
     * configured total.
     */
    private static ItemStack contract(long timer) {
        ItemStack stack = new ItemStack(ModItems.SAMSARA_END_CONTRACT.get());
        SamsaraEndContractItem.setRemainingTicks(stack, timer);
        return stack;
    }

    private static ServerPlayer wearer(ItemStack stack) {
        ServerPlayer player = TestHost.join();
        TestHost.equip(player, stack);
        return player;
    }

    private static void tick(ServerPlayer player, int n) { ((MinecraftServer) player.m_20194_()).tick(n); }

    private static ItemStack slot(LivingEntity e, String id) {
        return CuriosApi.getCuriosHelper().getCuriosHandler(e).resolve().get().getCurios().get(id).getStacks().getStackInSlot(0);
    }

    /**
     * Counts every matching entry in the level's playedSounds record, so a sound played for anyone
     * in that level counts too.
     */
    private static long sounds(ServerPlayer player, SoundEvent sound) {
        return player.m_9236_().playedSounds.stream().filter(s -> s.sound() == sound).count();
    }

    private static List<String> messages(ServerPlayer player) {
        return player.receivedMessages.stream().map(Component::getString).toList();
    }

    /** Edits samsara_end.toml, reloads it, runs the body, then restores and reloads. */
    private static void withConfig(UnaryOperator<String> edit, TestHost.Body body) {
        TestHost.withConfig("samsara_end.toml", SamsaraEndConfig::load, edit, body);
    }

    @Test
    void configWrittenWhenMissingEditedValuesReadAndEmptyStringFallsBack() throws Exception {
        var file = TestHost.config("samsara_end.toml");
        String original = Files.readString(file);
        Files.delete(file);
        SamsaraEndConfig.load();
        assertEquals(original, Files.readString(file));
        // Edited total, target and buffer are read back, and a new stack's timer starts from the
        // edited total of 500.
        withConfig(s -> s.replace("total_ticks = 1200000", "total_ticks = 500")
                .replace("\"caerula_arbor:oceanized_enderina\"", "\"minecraft:zombie\"")
                .replace("chunk_buffer = 2", "chunk_buffer = 0"), () -> {
            assertEquals(500L, SamsaraEndConfig.TOTAL_TICKS);
            assertEquals("minecraft:zombie", SamsaraEndConfig.TARGET_ENTITY_ID);
            assertEquals(0, SamsaraEndConfig.BREACH_CHUNK_BUFFER);
            assertEquals(500L, SamsaraEndContractItem.getRemainingTicks(new ItemStack(ModItems.SAMSARA_END_CONTRACT.get())));
        });
        // An empty target id falls back to the default id.
        withConfig(s -> s.replace("\"caerula_arbor:oceanized_enderina\"", "\"\""),
                () -> assertEquals("caerula_arbor:oceanized_enderina", SamsaraEndConfig.TARGET_ENTITY_ID));
        assertEquals(1_200_000L, SamsaraEndConfig.TOTAL_TICKS);
    }

    @Test
    void timerStartsAtTotalClampsAtZeroAndFlagsLiveInNbt() {
        // Reading a fresh stack's timer returns the configured total and also writes it into
        // samsara_timer.
        ItemStack stack = new ItemStack(ModItems.SAMSARA_END_CONTRACT.get());
        assertEquals(1_200_000L, SamsaraEndContractItem.getRemainingTicks(stack));
        assertEquals(1_200_000L, stack.m_41783_().m_128454_("samsara_timer"));
        // A negative value reads back as 0.
        SamsaraEndContractItem.setRemainingTicks(stack, -40);
        assertEquals(0L, SamsaraEndContractItem.getRemainingTicks(stack));
        SamsaraEndContractItem.setBreached(stack, true);
        SamsaraEndContractItem.setTaskDone(stack, true);
        CompoundTag tag = stack.m_41783_();
        assertTrue(tag.m_128471_("samsara_breached") && tag.m_128471_("samsara_task_done"));
        // The copy made by m_41777_ keeps both flags, since they live in the tag.
        ItemStack copy = stack.m_41777_();
        assertTrue(SamsaraEndContractItem.isBreached(copy) && SamsaraEndContractItem.isTaskDone(copy));
    }

    @Test
    void autoEquipFromInventoryForSurvivalOnlyWhenEnabled() {
        ServerPlayer player = TestHost.join();
        ItemStack stack = new ItemStack(ModItems.SAMSARA_END_CONTRACT.get());
        player.m_150109_().m_6836_(5, stack);
        // The check runs once a second: after 19 ticks the slot is still empty, and the 20th moves
        // the very same stack out of slot 5.
        tick(player, 19);
        assertTrue(slot(player, "psionic_contract").m_41619_());
        tick(player, 1);
        assertSame(stack, slot(player, "psionic_contract"));
        assertTrue(player.m_150109_().m_8020_(5).m_41619_());
        assertEquals("§6[轮回之终末] §b契约已自动佩戴", TestHost.lastMessage(player));

        // A creative player's contract stays in the inventory.
        ServerPlayer creative = TestHost.join();
        creative.m_143403_(GameType.CREATIVE);
        creative.m_150109_().m_6836_(0, new ItemStack(ModItems.SAMSARA_END_CONTRACT.get()));
        tick(creative, 20);
        assertTrue(slot(creative, "psionic_contract").m_41619_());

        ServerPlayer respawned = TestHost.join();
        respawned.m_150109_().m_6836_(0, new ItemStack(ModItems.SAMSARA_END_CONTRACT.get()));
        // respawn(true) does not equip, and with AUTO_EQUIP off respawn(false) does not either;
        // the static flag is restored in finally.
        respawned.respawn(true);
        assertTrue(slot(respawned, "psionic_contract").m_41619_());
        SamsaraEndConfig.AUTO_EQUIP = false;
        try {
            respawned.respawn(false);
            assertTrue(slot(respawned, "psionic_contract").m_41619_());
        } finally {
            SamsaraEndConfig.AUTO_EQUIP = true;
        }
        // With the flag back on, respawn(false) equips.
        respawned.respawn(false);
        assertFalse(slot(respawned, "psionic_contract").m_41619_());
    }

    @Test
    void equipStartsTimerOnlyCreativeMayUnequipWhichRemovesBonusAndPauses() {
        ItemStack stack = new ItemStack(ModItems.SAMSARA_END_CONTRACT.get());
        ServerPlayer player = wearer(stack);
        // Equipping writes the total into the tag; one tick later the bonus is 20 × (1 + 1_200_000
        // / 240_000) = 120.
        assertEquals(1_200_000L, stack.m_41783_().m_128454_("samsara_timer"));
        tick(player, 1);
        assertEquals(120.0, player.m_21233_(), 0.01);
        // In survival tryUnequip returns an empty stack and the contract stays; in creative it
        // returns the contract and the bonus goes at once.
        assertTrue(Curios.tryUnequip(player, "psionic_contract", 0).m_41619_());
        player.m_143403_(GameType.CREATIVE);
        assertFalse(Curios.tryUnequip(player, "psionic_contract", 0).m_41619_());
        assertEquals(20.0, player.m_21233_(), 1e-9);
        // Off the player the timer does not run: five ticks later it still reads one below the
        // total, from the single tick it was worn.
        tick(player, 5);
        assertEquals(1_199_999L, SamsaraEndContractItem.getRemainingTicks(stack));
        TestHost.equip(player, stack);
        tick(player, 1);
        assertEquals(120.0, player.m_21233_(), 0.01);
    }

    @Test
    void countdownTakesATickEachAndBonusFollowsRemaining() {
        // Ten ticks take 600_010 to exactly 600_000. The bonus is 20 × (1 + remaining / 240_000),
        // and the expected value uses 600_009, the count after the first tick, not the 600_000
        // left now.
        ItemStack stack = contract(600_010);
        ServerPlayer player = wearer(stack);
        tick(player, 10);
        assertEquals(600_000L, SamsaraEndContractItem.getRemainingTicks(stack));
        assertEquals(20.0 * (1 + 600_009 / 240_000.0), player.m_21233_(), 1e-4);
        // Setting the timer and ticking once gives 240_000 and a bonus of exactly 40.
        SamsaraEndContractItem.setRemainingTicks(stack, 240_001);
        tick(player, 1);
        assertEquals(40.0, player.m_21233_(), 1e-9);
    }

    @Test
    void warningsOnceAtEachThresholdThenEveryFinalInterval() {
        // 600_001 drops to 600_000, half the default total, and that warning is sent once.
        ItemStack stack = contract(600_001);
        ServerPlayer player = wearer(stack);
        tick(player, 3);
        assertEquals(List.of("§d[轮回之终末] §7时光流逝过半……终末逼近。"), messages(player));
        // Each value sits one above a threshold, so three ticks cross it once: 300_000, 120_000
        // and 60_000 each send one warning.
        for (long t : new long[] {300_001, 120_001, 60_001}) {
            SamsaraEndContractItem.setRemainingTicks(stack, t);
            tick(player, 3);
        }
        // Below 12_000 a warning comes at each round value: 12_001 and 11_001 reach theirs, and
        // 10_000 after one tick gives a message reading 9999.
        for (long t : new long[] {12_001, 11_001, 10_000}) {
            SamsaraEndContractItem.setRemainingTicks(stack, t);
            tick(player, t == 11_001 ? 3 : 1);
        }
        assertEquals(List.of("§d[轮回之终末] §7时光流逝过半……终末逼近。", "§e[轮回之终末] §c剩余时间已不足四分之一！",
                "§c[轮回之终末] §4仅剩十分之一！那化身仍未被斩杀？！", "§4[轮回之终末] §c§l仅剩60000刻！清算将至！",
                "§4§l[轮回之终末] §c§l终末倒计时：12000刻！",
                "§4§l[轮回之终末] §c§l终末倒计时：11000刻！", "§4§l[轮回之终末] §c§l终末倒计时：9999刻！"), messages(player));
        // The seven warnings come with seven plays of f_12563_.
        assertEquals(7, sounds(player, SoundEvents.f_12563_));
    }

    @Test
    void breachAtZeroRemovesBonusSendsReckoningAndGrowls() {
        // Timer 300 breaches on exactly the 300th tick: at 299 the bonus is still above 20; on the
        // next tick it goes, with the reckoning message and one f_11894_ sound.
        ItemStack stack = contract(300);
        ServerPlayer player = wearer(stack);
        tick(player, 299);
        assertFalse(SamsaraEndContractItem.isBreached(stack));
        assertTrue(player.m_21233_() > 20.0);
        tick(player, 1);
        assertTrue(SamsaraEndContractItem.isBreached(stack));
        assertEquals(20.0, player.m_21233_(), 1e-9);
        assertEquals("§4§l[轮回之终末的清算] §c§l时限已尽……轮回开始清算一切存在！", TestHost.lastMessage(player));
        assertEquals(1, sounds(player, SoundEvents.f_11894_));
        // A contract already at 0 breaches on its first tick.
        ItemStack empty = contract(0);
        ServerPlayer other = wearer(empty);
        tick(other, 1);
        assertTrue(SamsaraEndContractItem.isBreached(empty));
    }

    @Test
    void reckoningEmptiesInventoryEachTickAndWipesEntitiesAndBlocksEachInterval() {
        // A second curio type lets the test check that other curio slots are emptied too.
        Curios.registerSlotType("ring", 1);
        ItemStack stack = contract(1);
        SamsaraEndContractItem.setBreached(stack, true);
        ServerPlayer player = wearer(stack);
        ServerLevel level = (ServerLevel) player.m_9236_();
        // View distance 1 keeps the wiped area small: near and edge lie in chunks (0, 0) and (-3,
        // 3), far in chunk (4, 0).
        player.m_20194_().m_6846_().viewDistance = 1;
        ItemStack spare = new ItemStack(ModItems.SAMSARA_END_CONTRACT.get());
        player.m_150109_().m_6836_(0, new ItemStack(Items.DIAMOND));
        player.m_150109_().m_6836_(1, spare);
        CuriosApi.getCuriosHelper().getCuriosHandler(player).resolve().get().getCurios().get("ring").getStacks()
                .setStackInSlot(0, new ItemStack(Items.EMERALD));
        Zombie zombie = EntityType.ZOMBIE.create(level);
        level.addFreshEntity(zombie);
        ServerPlayer bystander = ((MinecraftServer) player.m_20194_()).joinPlayer("Bystander");
        BlockPos near = new BlockPos(3, 4, 5), edge = new BlockPos(-48, 15, 63), bedrock = new BlockPos(0, 0, 0),
                far = new BlockPos(64, 1, 0);
        level.setBlock(near, Blocks.STONE.m_49966_());
        level.setBlock(edge, Blocks.DIRT.m_49966_());
        level.setBlock(bedrock, Blocks.BEDROCK.m_49966_());
        level.setBlock(far, Blocks.STONE.m_49966_());
        // After one tick the inventory is cleared except the spare contract, the ring slot is
        // empty and the worn contract stays.
        tick(player, 1);
        assertTrue(player.m_150109_().m_8020_(0).m_41619_());
        assertSame(spare, player.m_150109_().m_8020_(1));
        assertTrue(slot(player, "ring").m_41619_());
        assertSame(stack, slot(player, "psionic_contract"));
        // Entities and blocks are untouched for 19 ticks; the 20th kills the zombie and clears
        // near and edge, with updates sent, while the other player, bedrock and far remain.
        tick(player, 18);
        assertTrue(zombie.m_6084_());
        assertFalse(level.getBlockState(near).m_60795_());
        tick(player, 1);
        assertFalse(zombie.m_6084_());
        assertTrue(bystander.m_6084_() && level.allEntities().contains(bystander));
        assertTrue(level.getBlockState(near).m_60795_() && level.getBlockState(edge).m_60795_());
        assertTrue(level.sentBlockUpdates.containsAll(List.of(near, edge))); // the clients are told
        assertFalse(level.getBlockState(bedrock).m_60795_());
        assertFalse(level.getBlockState(far).m_60795_());
    }

    @Test
    void killingTheTargetAsWearerFreezesTimer() throws Exception {
        // The target becomes a zombie so the test can spawn it.
        withConfig(s -> s.replace("\"caerula_arbor:oceanized_enderina\"", "\"minecraft:zombie\""), () -> {
            ItemStack stack = contract(1000);
            ServerPlayer player = wearer(stack);
            ServerLevel level = (ServerLevel) player.m_9236_();
            // A zombie killed by generic damage and a villager killed by the wearer leave the task
            // undone.
            Zombie byOther = EntityType.ZOMBIE.create(level);
            level.addFreshEntity(byOther);
            byOther.m_6469_(level.m_269111_().generic(), 1000);
            var villager = EntityType.VILLAGER.create(level);
            level.addFreshEntity(villager);
            villager.m_6469_(level.m_269111_().playerAttack(player), 1000);
            assertFalse(byOther.m_6084_() || villager.m_6084_());
            assertFalse(SamsaraEndContractItem.isTaskDone(stack));
            Zombie target = EntityType.ZOMBIE.create(level);
            level.addFreshEntity(target);
            // The wearer killing the target completes it, with two messages and one f_12496_
            // sound.
            target.m_6469_(level.m_269111_().playerAttack(player), 1000);
            assertTrue(SamsaraEndContractItem.isTaskDone(stack));
            assertEquals(List.of("§d§l[轮回之终末] §f你已斩断那延续篇章的化身——", "§d§l轮回的终末，已被你终结。"), messages(player));
            assertEquals(1, sounds(player, SoundEvents.f_12496_));
            // For 50 ticks the timer holds at 1000 and the bonus holds at the matching value.
            tick(player, 50);
            assertEquals(1000L, SamsaraEndContractItem.getRemainingTicks(stack));
            assertEquals(20.0 * (1 + 1000 / 240_000.0), player.m_21233_(), 1e-4);
            player.respawn(false); // a new entity: the frozen bonus is applied again
            tick(player, 1);
            assertEquals(20.0 * (1 + 1000 / 240_000.0), player.m_21233_(), 1e-4);

            // A breached contract can no longer be completed.
            ItemStack lost = contract(1);
            SamsaraEndContractItem.setBreached(lost, true);
            ServerPlayer breached = wearer(lost);
            Zombie late = EntityType.ZOMBIE.create(breached.m_9236_());
            breached.m_9236_().addFreshEntity(late);
            late.m_6469_(breached.m_269291_().playerAttack(breached), 1000);
            assertFalse(SamsaraEndContractItem.isTaskDone(lost));
        });
    }

    @Test
    void logoutClearsBonusAndClearingCaches() {
        ServerPlayer player = wearer(contract(1_200_000));
        MinecraftServer server = (MinecraftServer) player.m_20194_();
        tick(player, 1);
        // Leaving removes the bonus: after rejoining it reads 20 until the next tick brings back
        // 120.
        server.leavePlayer(player);
        server.rejoinPlayer(player);
        assertEquals(20.0, player.m_21233_(), 1e-9);
        tick(player, 1);
        assertEquals(120.0, player.m_21233_(), 0.01);

        ItemStack lost = contract(1);
        SamsaraEndContractItem.setBreached(lost, true);
        ServerPlayer breached = wearer(lost);
        ServerLevel level = (ServerLevel) breached.m_9236_();
        Zombie zombie = EntityType.ZOMBIE.create(level);
        level.addFreshEntity(zombie);
        // Fifteen ticks into the reckoning's 20-tick count the player relogs; the count restarts,
        // so the zombie survives 19 more ticks and dies on the 20th.
        tick(breached, 15);
        MinecraftServer own = (MinecraftServer) breached.m_20194_();
        own.leavePlayer(breached);
        own.rejoinPlayer(breached);
        tick(breached, 19);
        assertTrue(zombie.m_6084_());
        tick(breached, 1);
        assertFalse(zombie.m_6084_());
    }

    @Test
    void tooltipLayersNameAndGlint() {
        // 36_000 ticks show as ×0.15 (36_000 / 240_000) and about 30 minutes (36_000 / 20 = 1800
        // seconds).
        ItemStack stack = contract(36_000);
        ServerPlayer player = TestHost.join();
        // The tooltip reads the client player, so the test sets it to this player.
        Minecraft.m_91087_().f_91074_ = player;
        try {
            String plain = String.join("\n", stack.getTooltipLines(player, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
            assertTrue(plain.startsWith("{{icy_lib:samsara_end}}Contract of the Samsara End"));
            assertTrue(plain.contains("Remaining Ticks: 36000 / 1200000") && plain.contains("Gift 1"));
            Screen.shiftDown = true;
            String shift = String.join("\n", stack.getTooltipLines(player, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
            assertTrue(shift.contains("current ×0.15") && shift.contains("About 30 minutes remaining"));
            // In survival the target id stays hidden; in creative it is shown.
            assertTrue(shift.contains("Defeat the concrete avatar") && !shift.contains("caerula_arbor"));
            player.m_143403_(GameType.CREATIVE);
            shift = String.join("\n", stack.getTooltipLines(player, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
            assertTrue(shift.contains("Defeat before the countdown reaches zero: caerula_arbor:oceanized_enderina"));
            // Control shows the lore in place of the current multiplier.
            Screen.controlDown = true;
            String ctrl = String.join("\n", stack.getTooltipLines(player, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
            assertTrue(ctrl.contains("◆ Samsara End ◆") && ctrl.contains("silent weaver") && !ctrl.contains("current ×"));
            assertTrue(stack.m_41720_().m_5812_(stack));
            // Once breached, the first line becomes the breached title and m_5812_ turns false.
            SamsaraEndContractItem.setBreached(stack, true);
            List<String> breached = stack.getTooltipLines(player, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
            assertEquals("§c§lSamsara End · Breached", breached.get(0));
            assertTrue(String.join("\n", breached).contains("The sand has run out"));
            assertFalse(stack.m_41720_().m_5812_(stack));
        } finally {
            // Shift, control and the client player are global, so they are reset even when an
            // assertion fails.
            Screen.shiftDown = false;
            Screen.controlDown = false;
            Minecraft.m_91087_().f_91074_ = null;
        }
    }
}
