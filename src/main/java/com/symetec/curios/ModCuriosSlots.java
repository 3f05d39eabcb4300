/*
 * Asks the Curios mod to add one slot type named by PSIONIC_CONTRACT, holding a single item and
 * showing its own icon. register must be given the mod event bus so that enqueueIMC runs in the
 * inter-mod enqueue phase.
 */
package com.symetec.curios;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;

import top.theillusivec4.curios.api.SlotTypeMessage;

/**
 * Registers a custom Curios slot type.
 */
public class ModCuriosSlots {

    public static final String PSIONIC_CONTRACT = "psionic_contract";

    public static void register(IEventBus modBus) {
        modBus.addListener(ModCuriosSlots::enqueueIMC);
    }

    private static void enqueueIMC(InterModEnqueueEvent event) {
        // The supplier builds the message only when Curios reads it, not when it is sent.
        InterModComms.sendTo("curios", "register_type",
                () -> new SlotTypeMessage.Builder(PSIONIC_CONTRACT)
                        .size(1)
                        .icon(new ResourceLocation("icy_contracts", "slot/empty_psionic_contract_slot"))
                        .build());
    }
}
