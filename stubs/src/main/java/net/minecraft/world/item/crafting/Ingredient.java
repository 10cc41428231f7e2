// Stand-in for the host: Ingredient, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class Ingredient {
}
