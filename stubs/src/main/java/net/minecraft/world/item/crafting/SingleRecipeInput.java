// Stand-in for the host: SingleRecipeInput, written from the mod's calls.
package net.minecraft.world.item.crafting;

public interface SingleRecipeInput {
}
