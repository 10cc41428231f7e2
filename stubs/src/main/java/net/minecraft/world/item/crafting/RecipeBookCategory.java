// Stand-in for the host: a recipe book tab (only its identity matters).
package net.minecraft.world.item.crafting;

public class RecipeBookCategory {
}
