// Stand-in for icylib's ModAttributes (com.icylib.init.ModAttributes): icylib's attributes, registered in
// ForgeRegistries.ATTRIBUTES under icy_lib:<name> by register() (called on class init; safe to call again).
package com.icylib.init;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModAttributes {
    public static final String NAMESPACE = "icy_lib";
    private static final Attribute DEFENSE_ATTRIBUTE = new Attribute("attribute.icy_lib.defense", 0.0, 0.0, 1024.0);
    private static final Attribute UNIVERSAL_RESISTANCE_ATTRIBUTE =
            new Attribute("attribute.icy_lib.universal_resistance", 0.0, 0.0, 1.0);

    /** Flat defense. */
    public static final Supplier<Attribute> DEFENSE = () -> DEFENSE_ATTRIBUTE;
    /** Fraction of all incoming damage resisted (0..1). */
    public static final Supplier<Attribute> UNIVERSAL_RESISTANCE = () -> UNIVERSAL_RESISTANCE_ATTRIBUTE;

    private static boolean registered;

    static {
        register();
    }

    private ModAttributes() {
    }

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        add("defense", DEFENSE_ATTRIBUTE);
        add("universal_resistance", UNIVERSAL_RESISTANCE_ATTRIBUTE);
    }

    private static void add(String path, Attribute attribute) {
        ResourceLocation id = new ResourceLocation(NAMESPACE, path);
        if (!ForgeRegistries.ATTRIBUTES.containsKey(id)) ForgeRegistries.ATTRIBUTES.register(id, attribute);
    }
}
