// Stand-in for the host: DataComponentIngredient, written from the mod's calls.
package net.neoforged.neoforge.common.crafting;

public class DataComponentIngredient {
}
