/*
 * Registers the mod's seven items in the "icy_contracts" namespace through a DeferredRegister.
 * Each entry is a lazy supplier, so the item objects are created only when the registry event
 * fires. All entries share the same properties: Rarity.EPIC and m_41487_(1). Every RegistryObject
 * holds its concrete subclass type, so callers get the specific item class from get().
 * register(IEventBus) has to be wired to the mod event bus, and ModCreativeTabs reads these
 * objects when it fills its tab.
 */
package com.symetec.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "icy_contracts");

    /**
     * Registry names here must stay in step with the mod's assets and language files, which locate
     * items by these strings.
     */
    public static final RegistryObject<LifeThreadContractItem> LIFE_THREAD_CONTRACT =
            ITEMS.register("life_thread_contract",
                    () -> new LifeThreadContractItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1)));

    public static final RegistryObject<YearningVesselContractItem> YEARNING_VESSEL_CONTRACT =
            ITEMS.register("yearning_vessel_contract",
                    () -> new YearningVesselContractItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1)));

    public static final RegistryObject<SoulMoonNestContractItem> SOUL_MOON_NEST_CONTRACT =
            ITEMS.register("soul_moon_nest_contract",
                    () -> new SoulMoonNestContractItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1)));

    public static final RegistryObject<WorldDevourerContractItem> WORLD_DEVOURER_CONTRACT =
            ITEMS.register("world_devourer_contract",
                    () -> new WorldDevourerContractItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1)));

    public static final RegistryObject<VoidWhisperContractItem> VOID_WHISPER_CONTRACT =
            ITEMS.register("void_whisper_contract",
                    () -> new VoidWhisperContractItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1)));

    public static final RegistryObject<SamsaraEndContractItem> SAMSARA_END_CONTRACT =
            ITEMS.register("samsara_end_contract",
                    () -> new SamsaraEndContractItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1)));

    /**
     * The voyage star is a separate item class rather than a contract, and it also serves as the
     * creative tab's icon.
     */
    public static final RegistryObject<VoyageStarItem> VOYAGE_STAR =
            ITEMS.register("voyage_star",
                    () -> new VoyageStarItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1)));

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
