// Stand-in for Minecraft's Items: the vanilla items the mod's configs and the host's runs name,
// registered under their ids (foods with their nutrition and saturation).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties())); // AIR
    public static final Item IRON_INGOT = plain("iron_ingot");
    public static final Item GOLD_INGOT = plain("gold_ingot");
    public static final Item COPPER_INGOT = plain("copper_ingot");
    public static final Item NETHERITE_INGOT = plain("netherite_ingot");
    /**
     * Block ids such as this are plain Items that place no block, unlike Minecraft, where they are
     * BlockItems.
     */
    public static final Item NETHERITE_BLOCK = plain("netherite_block");
    public static final Item IRON_BLOCK = plain("iron_block");
    public static final Item GOLD_BLOCK = plain("gold_block");
    public static final Item DIAMOND_BLOCK = plain("diamond_block");
    public static final Item EMERALD = plain("emerald");
    public static final Item EMERALD_BLOCK = plain("emerald_block");
    public static final Item DIAMOND = plain("diamond");
    public static final Item COAL = plain("coal");
    public static final Item REDSTONE = plain("redstone");
    public static final Item LAPIS_LAZULI = plain("lapis_lazuli");
    public static final Item FLOWERING_AZALEA = plain("flowering_azalea");
    public static final Item STICK = plain("stick");
    public static final Item DIRT = plain("dirt");
    public static final Item STONE = plain("stone");
    /**
     * Minecraft makes swords and armour durability items, which is what limits them to a stack of
     * one; here they only stack to one and take no damage.
     */
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().m_41487_(1)));
    /**
     * A plain Item, not Minecraft's EnchantedBookItem.
     */
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new Item(new Item.Properties().m_41487_(1)));
    public static final Item MUSIC_DISC_13 = register("music_disc_13", new RecordItem(new Item.Properties().m_41487_(1)));
    public static final Item MUSIC_DISC_CAT = register("music_disc_cat", new RecordItem(new Item.Properties().m_41487_(1)));
    public static final Item APPLE = food("apple", 4, 0.3F);
    public static final Item BREAD = food("bread", 5, 0.6F);
    public static final Item COOKIE = food("cookie", 2, 0.1F);
    public static final Item CARROT = food("carrot", 3, 0.6F);
    public static final Item POTATO = food("potato", 1, 0.3F);
    public static final Item BAKED_POTATO = food("baked_potato", 5, 0.6F);
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 0.8F);
    public static final Item ROTTEN_FLESH = food("rotten_flesh", 4, 0.1F);
    public static final Item GOLDEN_CARROT = food("golden_carrot", 6, 1.2F);
    /**
     * No food effects are attached, unlike Minecraft, where golden apples also grant Regeneration
     * and Absorption.
     */
    public static final Item GOLDEN_APPLE = food("golden_apple", 4, 1.2F);
    public static final Item ENCHANTED_GOLDEN_APPLE = food("enchanted_golden_apple", 4, 1.2F);

    private static Item plain(String name) { return register(name, new Item(new Item.Properties())); }

    private static Item food(String name, int nutrition, float saturation) {
        return register(name, new Item(new Item.Properties().food(new FoodProperties(nutrition, saturation))));
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
