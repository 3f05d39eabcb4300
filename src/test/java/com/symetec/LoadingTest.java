/*
 * Checks what the mod sets up at load: the seven registered items, the creative tab and its order,
 * the curio slot type, the config files, the packet channel and the voyage star commands. Each
 * test reads registry, TestHost or channel state directly. The one config edit runs inside
 * TestHost.withConfig, so the file and the static values are restored afterward.
 */
package com.symetec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import com.icylib.shield.ShieldSystem;
import com.mojang.logging.LogUtils;
import com.symetec.config.SamsaraEndConfig;
import com.symetec.item.ModCreativeTabs;
import com.symetec.item.ModItems;
import com.symetec.network.NetworkHandler;
import com.symetec.network.ShieldSyncPacket;
import com.symetec.network.VoyageStarTargetSyncPacket;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;

class LoadingTest {
    static { TestHost.config(""); }

    @Test
    void loaderRegistersTheSevenEpicSingleItems() {
        for (String id : List.of("life_thread_contract", "yearning_vessel_contract", "soul_moon_nest_contract",
                "world_devourer_contract", "void_whisper_contract", "samsara_end_contract", "voyage_star")) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("icy_contracts", id));
            assertNotNull(item, id);
            assertEquals(Rarity.EPIC, item.getRarity());
            assertEquals(1, item.getMaxStackSize());
        }
        assertTrue(LogUtils.LINES.stream().anyMatch(l -> l.contains("Icy Contracts loaded.")));
    }

    @Test
    void creativeTabListsContractsThenStar() {
        // The voyage star is the icon, while the list order puts the six contracts first and the
        // star last.
        var tab = ModCreativeTabs.MAIN_TAB.get();
        assertEquals("Icy Contracts", tab.getDisplayName().getString());
        assertTrue(tab.getIconItem().m_150930_(ModItems.VOYAGE_STAR.get()));
        List<Item> items = tab.getDisplayItems().stream().map(ItemStack::m_41720_).toList();
        assertEquals(List.of(ModItems.LIFE_THREAD_CONTRACT.get(), ModItems.YEARNING_VESSEL_CONTRACT.get(),
                ModItems.SOUL_MOON_NEST_CONTRACT.get(), ModItems.WORLD_DEVOURER_CONTRACT.get(),
                ModItems.VOID_WHISPER_CONTRACT.get(), ModItems.SAMSARA_END_CONTRACT.get(), ModItems.VOYAGE_STAR.get()), items);
    }

    @Test
    void curiosSlotFromImcOnJoinedPlayer() {
        // The joined player has exactly one psionic_contract slot, and the samsara contract is
        // tagged for that slot alone.
        ServerPlayer player = TestHost.join();
        var curios = CuriosApi.getCuriosHelper().getCuriosHandler(player).resolve().get().getCurios();
        assertEquals(1, curios.get("psionic_contract").getSlots());
        assertEquals(java.util.Set.of("psionic_contract"),
                CuriosApi.getCuriosHelper().getCurioTags(ModItems.SAMSARA_END_CONTRACT.get()));
    }

    @Test
    void configsWrittenEditedAndWrongTypeFallsBack() throws Exception {
        // All six files must exist after load, before any test edits them.
        for (String f : List.of("life_thread.toml", "yearning_vessel.toml", "samsara_end.toml", "soul_moon_nest.toml",
                "voyage_star.toml", "world_devourer.toml")) {
            assertTrue(Files.exists(TestHost.config(f)), f);
        }
        // replaceFirst takes a regex, so \d+ matches whatever number the first total_ticks holds.
        // The quoted "soon" has the wrong type and falls back to 1_200_000, while the boolean edit
        // is read as written.
        TestHost.withConfig("samsara_end.toml", SamsaraEndConfig::load, t -> t.replace("auto_equip = true", "auto_equip = false")
                .replaceFirst("total_ticks = \\d+", "total_ticks = \"soon\""), () -> {
            assertFalse(SamsaraEndConfig.AUTO_EQUIP);
            assertEquals(1_200_000L, SamsaraEndConfig.TOTAL_TICKS);
        });
        // Once the wrapper restores the file, auto equip reads true again.
        assertTrue(SamsaraEndConfig.AUTO_EQUIP);
    }

    @Test
    void packetsArriveDecodedFieldForField() {
        // The channel holds exactly these two message types, in this order.
        assertEquals(List.of(VoyageStarTargetSyncPacket.class, ShieldSyncPacket.class),
                List.copyOf(NetworkHandler.CHANNEL.messageTypes().values()));
        ServerPlayer player = TestHost.join();
        UUID id = player.m_20148_();
        // sendTo reaches the client handler here, which stores both shield values by player id.
        NetworkHandler.sendTo(player, new ShieldSyncPacket(id, 12.5F, 40F));
        assertEquals(12.5F, ShieldSystem.playerShields.get(id));
        assertEquals(40F, ShieldSystem.playerMaxShields.get(id));
        // The same packet sent toward the server is ignored, so the stored value stays 12.5.
        NetworkHandler.CHANNEL.receiveFromClient(player, new ShieldSyncPacket(id, 9999F, 9999F)); // server-to-client only
        assertEquals(12.5F, ShieldSystem.playerShields.get(id));
        // Each field of the voyage star packet lands in a HudState static field and reads back as
        // sent.
        NetworkHandler.sendTo(player, new VoyageStarTargetSyncPacket(true, 7, 3, 2, true, 55));
        assertTrue(VoyageStarTargetSyncPacket.HudState.valid && VoyageStarTargetSyncPacket.HudState.offset);
        assertEquals(List.of(7, 3, 2, 55), List.of(VoyageStarTargetSyncPacket.HudState.entityId,
                VoyageStarTargetSyncPacket.HudState.juBao, VoyageStarTargetSyncPacket.HudState.ganShe,
                VoyageStarTargetSyncPacket.HudState.offsetTicks));
    }

    @Test
    void voyageStarCommandsAnswerAndRefuseNegativeStage() {
        ServerPlayer player = TestHost.join();
        var commands = player.m_20194_().getCommands();
        var node = commands.getDispatcher().getRoot().getChild("icy_contracts").getChild("voyage_star");
        assertNotNull(node.getChild("stage"));
        assertNotNull(node.getChild("info"));
        // Without a voyage star the stage command answers with a refusal message.
        commands.performPrefixedCommand(new net.minecraft.commands.CommandSourceStack(player), "icy_contracts voyage_star stage 3");
        assertEquals("你没有远航星饰品，无法修改阶段", TestHost.lastMessage(player));
        int before = player.receivedMessages.size();
        // A leading slash is accepted; -1 is rejected while parsing, with result 0 and exactly one
        // message saying less than 0.
        assertEquals(0, commands.performPrefixedCommand(new net.minecraft.commands.CommandSourceStack(player),
                "/icy_contracts voyage_star stage -1"));
        assertTrue(TestHost.lastMessage(player).contains("less than 0"));
        assertEquals(before + 1, player.receivedMessages.size());
    }
}
