/*
 * Grants a fixed +2 bonus to the curseofpandora reality_index attribute while the player wears any
 * item from the icy_contracts namespace in a curio slot, and takes it away otherwise. A server
 * player tick handler looks up the attribute, asks hasContractCurio for the current equipment
 * state, and compares it with whether the modifier is already on the attribute. Work happens only
 * when those two disagree, so adding and removing stay idempotent.
 */
package com.symetec.event;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Curse of Pandora 模组集成。
 * <p>
 * 饰品栏中装备本模组物品时提供 +2 reality_index，未装备时移除。
 */
@Mod.EventBusSubscriber(modid = "icy_contracts", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PandoraCurseIntegration {

    /**
     * When the other mod is not loaded this lookup finds nothing and the tick handler exits before
     * touching the player.
     */
    private static final ResourceLocation REALITY_INDEX_ID =
            new ResourceLocation("curseofpandora", "reality_index");

    /**
     * A constant UUID lets later ticks find this exact modifier again to test for it or remove it.
     */
    private static final UUID MODIFIER_UUID =
            UUID.fromString("c7a5b3d1-4e2f-4a8b-9c0d-1e2f3a4b5c6d");

    private static final double BONUS = 2.0;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Each tick fires the event in more than one phase, and only END does work, so the check
        // runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        var player = event.player;
        if (player.m_9236_().m_5776_()) return;

        // 每 20 tick 检查一次即可
        if (player.f_19797_ % 20 != 0) return;

        Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(REALITY_INDEX_ID);
        if (attr == null) return;

        AttributeInstance inst = player.m_21051_(attr);
        if (inst == null) return;

        boolean hasContract = hasContractCurio(player);
        boolean hasModifier = inst.m_22111_(MODIFIER_UUID) != null;

        if (hasContract && !hasModifier) {
            // Reached only when no modifier with this UUID exists, so the bonus is never stacked
            // twice.
            inst.m_22118_(new AttributeModifier(
                    MODIFIER_UUID, "icy_contracts_reality_index", BONUS,
                    AttributeModifier.Operation.ADDITION));
        } else if (!hasContract && hasModifier) {
            inst.m_22120_(MODIFIER_UUID);
        }
    }

    /**
     * Scans every equipped curio slot and returns true on the first non-empty stack whose item
     * registry key has the icy_contracts namespace, so any item of that namespace counts, not only
     * contracts.
     */
    private static boolean hasContractCurio(Player player) {
        var curioOpt = CuriosApi.getCuriosHelper().getEquippedCurios(player);
        // An empty optional means no curio handler for this player, treated as nothing equipped.
        if (!curioOpt.isPresent()) return false;
        var handler = curioOpt.resolve().orElse(null);
        if (handler == null) return false;

        for (int i = 0; i < handler.getSlots(); i++) {
            var s = handler.getStackInSlot(i);
            if (!s.m_41619_()) {
                var rl = ForgeRegistries.ITEMS.getKey(s.m_41720_());
                if (rl != null && "icy_contracts".equals(rl.m_135827_())) {
                    return true;
                }
            }
        }
        return false;
    }
}
