// Stand-in for the host: SizedIngredient, written from the mod's calls.
package net.neoforged.neoforge.common.crafting;

public class SizedIngredient {
}
