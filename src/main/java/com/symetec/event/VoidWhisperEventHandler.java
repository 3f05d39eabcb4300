/*
 * Keeps the void whisper contract worn in a Curios slot. Login, respawn and every twentieth tick
 * of a player each pass the same guards on m_9236_().m_5776_(), m_7500_() and m_5833_() before
 * calling tryAutoEquip. tryAutoEquip stops if findContract already sees a contract among the
 * equipped curios. Otherwise it takes the first contract in the player inventory and asks
 * tryForceEquip to write it into an empty curio slot. The inventory slot is cleared and a message
 * sent only when that write succeeds.
 */
package com.symetec.event;

import com.symetec.item.ModItems;

import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

@Mod.EventBusSubscriber(modid = "icy_contracts", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VoidWhisperEventHandler {

    // 查找玩家饰品栏中的虚空之低语契约
    public static ItemStack findContract(Player player) {
        // Scans every equipped curio slot in order and returns the first stack matching the
        // contract item; with none found, or no handler, it returns f_41583_.
        LazyOptional<IItemHandlerModifiable> curioOpt = CuriosApi.getCuriosHelper().getEquippedCurios(player);
        if (curioOpt.isPresent()) {
            // The handler is unwrapped once through resolve(), and a null result falls back to
            // f_41583_ rather than failing.
            IItemHandlerModifiable slots = curioOpt.resolve().orElse(null);
            if (slots == null) return ItemStack.f_41583_;

            for (int i = 0; i < slots.getSlots(); i++) {
                ItemStack s = slots.getStackInSlot(i);
                if (s.m_150930_(ModItems.VOID_WHISPER_CONTRACT.get())) return s;
            }
        }
        return ItemStack.f_41583_;
    }

    // 玩家登录时自动装备
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        tryAutoEquip(player);
    }

    // 玩家重生时自动装备
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        // Respawns where isEndConquered() is true are skipped, so only the other respawns trigger
        // the equip attempt.
        if (event.isEndConquered()) return;
        tryAutoEquip(player);
    }

    // 每秒检查一次
    @SubscribeEvent
    public static void onPlayerTickAutoEquip(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each tick runs the check at most once instead of once
        // per phase.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        // Only tick counts divisible by 20 pass: 20 and 40 run the check, 21 through 39 return
        // early.
        if (player.f_19797_ % 20 != 0) return;
        tryAutoEquip(player);
    }

    // 核心逻辑：如果饰品栏没有契约，就把背包里的契约穿上
    private static void tryAutoEquip(Player player) {
        // A non-empty result means a contract is already equipped, so the inventory is left alone.
        if (!findContract(player).m_41619_()) return;

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.VOID_WHISPER_CONTRACT.get())) {
                if (tryForceEquip(player, stack)) {
                    // The slot is cleared only after the stack was placed in a curio slot, so the
                    // same stack is moved rather than left in both places.
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    player.m_213846_(Component.m_237113_("§6[虚空之低语] §b契约已自动佩戴"));
                }
                // The loop stops at the first contract found, even if equipping it failed, so
                // later copies are not tried this round.
                break;
            }
        }
    }

    // 强制穿戴饰品（直接写入匹配的空槽位）
    private static boolean tryForceEquip(Player player, ItemStack curioStack) {
        // A one-element array lets the lambda record success, since a captured local must stay
        // effectively final.
        final boolean[] equipped = {false};

        CuriosApi.getCuriosHelper().getCuriosHandler(player).ifPresent(handler -> {
            // 服务器端才执行
            if (player.m_9236_().m_5776_()) return;

            Map<String, ICurioStacksHandler> curios = handler.getCurios();

            for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
                IDynamicStackHandler stackHandler = entry.getValue().getStacks();
                String slotId = entry.getKey();

                for (int i = 0; i < stackHandler.getSlots(); i++) {
                    if (stackHandler.getStackInSlot(i).m_41619_()) {
                        // A slot qualifies only if it is empty and its map key appears in the
                        // contract item's curio tags.
                        Set<String> tags = CuriosApi.getCuriosHelper().getCurioTags(curioStack.m_41720_());
                        if (tags.contains(slotId)) {
                            stackHandler.setStackInSlot(i, curioStack);
                            equipped[0] = true;
                            // This return leaves only the lambda, after the first placement, so at
                            // most one slot is filled.
                            return;
                        }
                    }
                }
            }
        });

        return equipped[0];
    }
}
