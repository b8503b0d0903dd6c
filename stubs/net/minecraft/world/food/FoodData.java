// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.food;

public class FoodData {

    private int foodLevel = 20;
    private float saturationLevel = 5f;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }
}
