// Stand-in for Minecraft's Enchantments: a few vanilla enchantments, curses among them.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only four of Minecraft's enchantments exist here; any other vanilla enchantment is missing.
 */
public class Enchantments {
    public static final Enchantment PROTECTION = register("protection", 4, false);
    public static final Enchantment SHARPNESS = register("sharpness", 5, false);
    public static final Enchantment BINDING_CURSE = register("binding_curse", 1, true);
    public static final Enchantment VANISHING_CURSE = register("vanishing_curse", 1, true);

    private static Enchantment register(String name, int maxLevel, boolean curse) {
        Enchantment enchantment = new Enchantment("enchantment.minecraft." + name, maxLevel, curse);
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", name), enchantment);
        return enchantment;
    }
}
