// Stand-in for the host: IngredientType, written from the mod's calls.
package net.neoforged.neoforge.common.crafting;

public class IngredientType<T> {
}
