// Stand-in for the host: RecipeHolder, written from the mod's calls.
package net.minecraft.world.item.crafting;

public interface RecipeHolder<T> {
}
