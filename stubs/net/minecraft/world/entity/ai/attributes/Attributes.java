// Stand-in for Minecraft's Attributes: the vanilla attributes, registered under their ids.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Attributes {
    /**
     * Only these seven of Minecraft's attributes exist in this stub.
     */
    public static final Attribute f_22276_ = register("generic.max_health", 20.0, 1.0, 1024.0); // MAX_HEALTH
    public static final Attribute f_22279_ = register("generic.movement_speed", 0.7, 0.0, 1024.0); // MOVEMENT_SPEED
    public static final Attribute f_22281_ = register("generic.attack_damage", 2.0, 0.0, 2048.0); // ATTACK_DAMAGE
    public static final Attribute f_22283_ = register("generic.attack_speed", 4.0, 0.0, 1024.0); // ATTACK_SPEED
    public static final Attribute f_22284_ = register("generic.armor", 0.0, 0.0, 30.0); // ARMOR
    public static final Attribute f_22285_ = register("generic.armor_toughness", 0.0, 0.0, 20.0); // ARMOR_TOUGHNESS
    public static final Attribute f_22286_ = register("generic.luck", 0.0, -1024.0, 1024.0); // LUCK

    private static Attribute register(String name, double def, double min, double max) {
        Attribute attribute = new Attribute("attribute.name." + name, def, min, max);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("minecraft", name), attribute);
        return attribute;
    }
}
