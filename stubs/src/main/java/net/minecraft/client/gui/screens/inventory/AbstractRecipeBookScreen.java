// Stand-in for the host: AbstractRecipeBookScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

public class AbstractRecipeBookScreen {
}
