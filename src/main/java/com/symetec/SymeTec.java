/*
 * Sets up the mod. The constructor registers items, curios slots and creative tabs on the mod
 * event bus, registers the fancy text, adds a blacklisted namespace to the attribute helper, and
 * hooks commonSetup. That handler queues one enqueueWork task that registers networking and then
 * loads all six configs in the order written.
 */
package com.symetec;

import com.symetec.config.LifeThreadConfig;
import com.symetec.config.SamsaraEndConfig;
import com.symetec.config.SoulMoonNestConfig;
import com.symetec.config.VoyageStarConfig;
import com.symetec.config.WorldDevourerConfig;
import com.symetec.config.YearningVesselConfig;
import com.symetec.curios.ModCuriosSlots;
import com.symetec.item.ModCreativeTabs;
import com.symetec.item.ModItems;
import com.symetec.item.VoyageStarFancyText;
import com.symetec.network.NetworkHandler;
import com.icylib.util.AllAttributesBonusHelper;
import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(SymeTec.MODID)
public class SymeTec {

    public static final String MODID = "icy_contracts";

    public static final Logger LOGGER = LogUtils.getLogger();

    public SymeTec() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.register(modBus);
        ModCuriosSlots.register(modBus);
        ModCreativeTabs.register(modBus);
        VoyageStarFancyText.register();
        AllAttributesBonusHelper.registerBlacklistedNamespace("additional_attributes");
        // Only the listener is attached here; the body of commonSetup runs later, when the common
        // setup event fires.
        modBus.addListener(this::commonSetup);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // 网络注册与各配置加载放到 enqueueWork 里执行
        event.enqueueWork(() -> {
            NetworkHandler.register();
            LifeThreadConfig.load();
            YearningVesselConfig.load();
            SamsaraEndConfig.load();
            SoulMoonNestConfig.load();
            VoyageStarConfig.load();
            WorldDevourerConfig.load();
            LOGGER.info("Icy Contracts loaded.");
        });
    }
}
