// Stand-in for the host: PotionIngredient, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class PotionIngredient {
}
