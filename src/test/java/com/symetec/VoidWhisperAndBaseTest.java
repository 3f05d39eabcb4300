/*
 * Checks the void whisper contract and the growth contract base it shares. It covers automatic
 * equipping on a timer and on login and respawn, the rule that only creative players may unequip,
 * and base hooks that fire only for a living player on the server. It also covers tooltip layers
 * that follow the Shift and Ctrl flags, the client player and the language, and the reality_index
 * modifier from the curseofpandora namespace. resetClient clears the static client state after
 * every test. Probe counts hook calls so the base's dispatch can be checked apart from any real
 * contract's effects.
 */
package com.symetec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import com.symetec.item.BaseGrowthContractItem;
import com.symetec.item.ModItems;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.Curios;
import top.theillusivec4.curios.api.CuriosApi;

class VoidWhisperAndBaseTest {
    static { TestHost.config(""); }

    static final String SLOT = "psionic_contract";
    /**
     * The attribute id the reality index test registers itself when the registry does not already
     * contain it.
     */
    static final ResourceLocation REALITY = new ResourceLocation("curseofpandora", "reality_index");

    /**
     * Shift, Ctrl, the language and the client player are static and shared by all tests here, so
     * every test starts from English with no keys held and no client player.
     */
    @AfterEach
    void resetClient() {
        Screen.shiftDown = false;
        Screen.controlDown = false;
        Minecraft.m_91087_().m_91102_().setSelected("en_us");
        Minecraft.m_91087_().f_91074_ = null;
    }

    static ItemStack worn(Player p) {
        return CuriosApi.getCuriosHelper().getCuriosHandler(p).resolve().get().getCurios().get(SLOT).getStacks().getStackInSlot(0);
    }

    /**
     * Always uses inventory slot 5, so tests can check whether that slot emptied or kept its
     * stack; a second call overwrites whatever is in it.
     */
    static ItemStack whisperIn(Player p) {
        ItemStack s = new ItemStack(ModItems.VOID_WHISPER_CONTRACT.get());
        p.m_150109_().m_6836_(5, s);
        return s;
    }

    /**
     * Passes no player, so only a client player set by a test can change what the tooltip shows.
     */
    static String tooltip(ItemStack s) {
        return s.getTooltipLines(null, TooltipFlag.NORMAL).stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    // ---- job 1: auto-equip ----

    @Test
    void voidWhisperAutoEquipsFromInventoryEveryTwentyTicks() {
        // Twenty ticks are enough for one auto-equip pass, and assertSame proves the same stack
        // moved into the slot rather than a copy.
        ServerPlayer p = TestHost.join();
        ItemStack s = whisperIn(p);
        p.m_20194_().tick(20);
        assertSame(s, worn(p));
        assertTrue(p.m_150109_().m_8020_(5).m_41619_());
        assertEquals("§6[虚空之低语] §b契约已自动佩戴", TestHost.lastMessage(p));
        // one worn: a second contract in the inventory stays there
        ItemStack second = whisperIn(p);
        p.m_20194_().tick(20);
        assertSame(second, p.m_150109_().m_8020_(5));
        assertSame(s, worn(p));
    }

    @Test
    void autoEquipOnLoginAndRespawnButNotAfterTheEnd() {
        ServerPlayer p = TestHost.join();
        ItemStack s = whisperIn(p);
        // Posting the login event equips at once without ticking. After the slot is cleared,
        // respawn(true) leaves it empty, while respawn(false) equips the new stack.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertSame(s, worn(p));

        TestHost.equip(p, ItemStack.f_41583_);
        s = whisperIn(p);
        p.respawn(true);
        assertTrue(worn(p).m_41619_());
        p.respawn(false);
        assertSame(s, worn(p));
    }

    @Test
    void creativeAndSpectatorAreNotAutoEquipped() {
        // Creative and spectator players each get a login, a respawn and 40 ticks, yet the
        // contract stays in slot 5 and no message is sent.
        for (GameType mode : List.of(GameType.CREATIVE, GameType.SPECTATOR)) {
            ServerPlayer p = TestHost.join();
            p.m_143403_(mode);
            ItemStack s = whisperIn(p);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
            p.respawn(false);
            p.m_20194_().tick(40);
            assertTrue(worn(p).m_41619_(), mode.name());
            assertSame(s, p.m_150109_().m_8020_(5));
            assertTrue(p.receivedMessages.isEmpty());
        }
    }

    // ---- job 2: Curios rules of the contract base ----

    static class Probe extends BaseGrowthContractItem {
        int equips, ticks, unequips;
        Probe() { super(new Item.Properties().m_41487_(1)); }
        @Override protected String getContractTitle() { return "probe"; }
        @Override protected void onEquip(Player player, ItemStack stack) { equips++; }
        @Override protected void onCurioTick(Player player, ItemStack stack) { ticks++; }
        @Override protected void onUnequip(Player player, ItemStack stack) { unequips++; }
    }

    @Test
    void contractEquipsByUseAndOnlyCreativeMayTakeItOff() {
        ServerPlayer p = TestHost.join();
        p.m_150109_().m_6836_(p.m_150109_().selected, new ItemStack(ModItems.VOID_WHISPER_CONTRACT.get()));
        // A true result from post means the base cancelled the right click after moving the held
        // contract into the slot and emptying the hand.
        var click = new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND);
        assertTrue(MinecraftForge.EVENT_BUS.post(click));
        assertTrue(worn(p).m_150930_(ModItems.VOID_WHISPER_CONTRACT.get()));
        assertTrue(p.m_21205_().m_41619_());

        // In survival, tryUnequip returns an empty stack and the contract stays. In creative it
        // comes off, and tryEquip puts the same stack back.
        assertTrue(Curios.tryUnequip(p, SLOT, 0).m_41619_());
        assertFalse(worn(p).m_41619_());
        p.m_143403_(GameType.CREATIVE);
        ItemStack taken = Curios.tryUnequip(p, SLOT, 0);
        assertTrue(taken.m_150930_(ModItems.VOID_WHISPER_CONTRACT.get()));
        assertTrue(Curios.tryEquip(p, SLOT, 0, taken));
        assertSame(taken, worn(p));
    }

    @Test
    void baseHooksRunOnServerForLivingPlayerOnly() {
        ServerPlayer p = TestHost.join();
        Probe probe = new Probe();
        ItemStack s = new ItemStack(probe);
        // Equipping calls onEquip once, and three ticks give three onCurioTick calls. After
        // m_21153_(0) no ticks are counted until revive. Once the slot holds the empty stack,
        // onUnequip has run once and ticks stop.
        TestHost.equip(p, s);
        assertEquals(1, probe.equips);
        p.m_20194_().tick(3);
        assertEquals(3, probe.ticks);
        p.m_21153_(0);
        p.m_20194_().tick(2);
        assertEquals(3, probe.ticks);
        p.revive();
        p.m_20194_().tick(1);
        assertEquals(4, probe.ticks);
        TestHost.equip(p, ItemStack.f_41583_);
        assertEquals(1, probe.unequips);
        p.m_20194_().tick(2);
        assertEquals(4, probe.ticks);
    }

    // ---- job 3: tooltip layers; job 5: they follow the client stand-in ----

    @Test
    void tooltipLayersFollowShiftCtrlAndLanguage() {
        ItemStack s = new ItemStack(ModItems.VOID_WHISPER_CONTRACT.get());
        // Depth 37 is written straight into the stack's tag under contract_depth, and the tooltip
        // shows it against a limit of 100.
        s.m_41784_().m_128405_("contract_depth", 37);
        assertTrue(s.m_41720_().m_5812_(s));
        String plain = tooltip(s);
        assertTrue(plain.contains("「 虚空之低语 」"));
        assertTrue(plain.contains("◆ Contract Depth: 37 / 100"), plain);
        assertTrue(plain.contains("Hold Shift for details  |  Hold Ctrl for lore"));

        Screen.shiftDown = true;
        String shift = tooltip(s);
        // Shift adds the compact depth and a fixed line. Ctrl switches to the lore view, which no
        // longer shows the depth number at all.
        assertTrue(shift.contains("◆ Depth: 37/100") && shift.contains("（详细效果待实现）"), shift);
        Screen.controlDown = true;
        String ctrl = tooltip(s);
        assertTrue(ctrl.contains("◆ 「 虚空之低语 」 ◆") && ctrl.contains("（传说待编写）") && !ctrl.contains("37"), ctrl);

        // Both flags are cleared before the language switch, so only the default layer's labels
        // are compared in zh_cn.
        Screen.shiftDown = Screen.controlDown = false;
        Minecraft.m_91087_().m_91102_().setSelected("zh_cn");
        String zh = tooltip(s);
        assertTrue(zh.contains("◆ 契约深度：37 / 100") && zh.contains("按住 Shift 查看详细效果  |  按住 Ctrl 查看传说"), zh);
        // A stack with no depth tag reads 0 / 100.
        assertTrue(tooltip(new ItemStack(ModItems.VOID_WHISPER_CONTRACT.get())).contains("0 / 100"));
    }

    @Test
    void creativeCheckFollowsTheClientPlayer() {
        // The Shift line is expected only when a creative client player is set; it must be absent
        // with no client player and with a survival one.
        ItemStack s = new ItemStack(ModItems.SAMSARA_END_CONTRACT.get());
        Screen.shiftDown = true;
        String none = tooltip(s);
        assertFalse(none.contains("Defeat before the countdown"), none);
        ServerPlayer p = TestHost.join();
        Minecraft.m_91087_().f_91074_ = p;
        assertFalse(tooltip(s).contains("Defeat before the countdown"));
        p.m_143403_(GameType.CREATIVE);
        assertTrue(tooltip(s).contains("Defeat before the countdown"));
    }

    // ---- job 4: Curse of Pandora reality index ----

    @Test
    void pandoraRealityIndexFollowsWornContract() {
        // Runs only when the registry lacks reality_index. It first confirms that wearing the
        // contract then adds no modifier named icy_contracts_reality_index anywhere, and then
        // registers the attribute with range 0 to 1024 so the rest of the test can run.
        if (!ForgeRegistries.ATTRIBUTES.containsKey(REALITY)) {
            ServerPlayer before = TestHost.join();
            TestHost.equip(before, new ItemStack(ModItems.VOID_WHISPER_CONTRACT.get()));
            before.m_20194_().tick(20);
            assertTrue(before.m_21204_().m_22170_().stream().flatMap(i -> i.m_22122_().stream())
                    .noneMatch(m -> m.m_22214_().equals("icy_contracts_reality_index")));
            ForgeRegistries.ATTRIBUTES.register(REALITY, new Attribute("attribute.curseofpandora.reality_index", 0, 0, 1024));
        }
        Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(REALITY);
        ServerPlayer p = TestHost.join();
        AttributeInstance inst = p.m_21051_(attr);
        // An iron ingot in the slot adds nothing. After 20 ticks the worn contract adds 2 through
        // a modifier named icy_contracts_reality_index. Emptying the slot then removes it within
        // another 20 ticks.
        TestHost.equip(p, new ItemStack(Items.IRON_INGOT));
        p.m_20194_().tick(20);
        assertEquals(0, inst.getValue());
        TestHost.equip(p, new ItemStack(ModItems.VOID_WHISPER_CONTRACT.get()));
        p.m_20194_().tick(20);
        assertEquals(2, inst.getValue());
        assertEquals("icy_contracts_reality_index", inst.m_22122_().iterator().next().m_22214_());
        TestHost.equip(p, ItemStack.f_41583_);
        p.m_20194_().tick(20);
        assertEquals(0, inst.getValue());
        assertTrue(inst.m_22122_().isEmpty());
    }
}
