// Stand-in for the host: FoodProperties, written from the mod's calls.
package net.minecraft.world.food;

public class FoodProperties {
}
