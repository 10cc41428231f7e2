// Stand-in for the host: a player's hunger, saturation and exhaustion.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public void eat(int nutrition, float saturationModifier) {
        foodLevel = Math.min(20, foodLevel + nutrition);
        saturationLevel = Math.min(foodLevel, saturationLevel + nutrition * saturationModifier * 2.0F);
    }

    public void eat(FoodProperties food) {
        foodLevel = Math.min(20, foodLevel + food.nutrition());
        saturationLevel = Math.min(foodLevel, saturationLevel + food.saturation());
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    /**
     * This stub drains each full 4 points of exhaustion at once, with no difficulty check.
     * Minecraft drains once per tick in its tick method and takes no food on peaceful.
     */
    public void addExhaustion(float exhaustion) {
        exhaustionLevel = Math.min(40.0F, exhaustionLevel + exhaustion);
        while (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0) saturationLevel = Math.max(0, saturationLevel - 1);
            else foodLevel = Math.max(0, foodLevel - 1);
        }
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }
}
