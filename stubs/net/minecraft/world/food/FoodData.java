// Stand-in for Minecraft's FoodData: food level (0-20) and saturation.
package net.minecraft.world.food;

/**
 * Unlike Minecraft's, no exhaustion or tick: nothing drains hunger over time.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F;

    public int m_38702_() { return foodLevel; } // getFoodLevel

    public void m_38705_(int level) { foodLevel = level; } // setFoodLevel

    public float m_38722_() { return saturation; } // getSaturationLevel

    public void m_38717_(float value) { saturation = value; } // setSaturation

    public void m_38707_(int nutrition, float saturationModifier) { // eat
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturation = Math.min(saturation + nutrition * saturationModifier * 2.0F, foodLevel);
    }
}
