// Stand-in for the host: RecipeBookComponent, written from the mod's calls.
package net.minecraft.client.gui.screens.recipebook;

public class RecipeBookComponent<T> {
}
