// Stand-in for Forge's FMLJavaModLoadingContext (net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext): the loading mod's bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final String modId;
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(String modId, IEventBus modEventBus) {
        this.modId = modId;
        this.modEventBus = modEventBus;
    }

    /** The context of the mod the loader is working on. */
    public static FMLJavaModLoadingContext get() {
        if (current == null) throw new IllegalStateException("no mod is being loaded");
        return current;
    }

    /** Host: set by the ModLoader before it constructs or dispatches to a mod. */
    public static void setCurrent(FMLJavaModLoadingContext context) { current = context; }

    public IEventBus getModEventBus() { return modEventBus; }

    public String getModId() { return modId; }
}
