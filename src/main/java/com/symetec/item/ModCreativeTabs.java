/*
 * Declares the mod's single creative tab through a DeferredRegister under the "icy_contracts"
 * namespace. The tab shows a VOYAGE_STAR stack, takes its title from the
 * "itemGroup.icy_contracts.main" translation key and lists all seven items from ModItems. The
 * lambdas defer every ModItems lookup until the tab is built. register(IEventBus) must be called
 * with the mod event bus before registration runs, or the tab never exists.
 */
package com.symetec.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "icy_contracts");

    public static final RegistryObject<CreativeModeTab> MAIN_TAB = CREATIVE_MODE_TABS.register("main",
            () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(ModItems.VOYAGE_STAR.get()))
                    .m_257941_(Component.m_237115_("itemGroup.icy_contracts.main"))
                    .m_257501_((params, output) -> {
                        output.m_246326_(ModItems.LIFE_THREAD_CONTRACT.get());
                        output.m_246326_(ModItems.YEARNING_VESSEL_CONTRACT.get());
                        output.m_246326_(ModItems.SOUL_MOON_NEST_CONTRACT.get());
                        output.m_246326_(ModItems.WORLD_DEVOURER_CONTRACT.get());
                        output.m_246326_(ModItems.VOID_WHISPER_CONTRACT.get());
                        output.m_246326_(ModItems.SAMSARA_END_CONTRACT.get());
                        output.m_246326_(ModItems.VOYAGE_STAR.get());
                    })
                    .m_257652_());

    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
