// Stand-in for Minecraft's FoodProperties.
package net.minecraft.world.food;

/**
 * Only nutrition and saturation modifier, unlike Minecraft's.
 */
public class FoodProperties {
    private final int nutrition;
    private final float saturation;

    public FoodProperties(int nutrition, float saturation) {
        this.nutrition = nutrition;
        this.saturation = saturation;
    }

    public int m_38744_() { return nutrition; } // getNutrition

    public float getSaturationModifier() { return saturation; }
}
